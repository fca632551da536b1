/*
 * Decides which concrete player track to use and applies it to the QualitySource. The track list
 * is reduced to one track per height. That list is combined with the global default and an
 * optional per-video override to produce selectedQuality. A second subscription pushes that choice
 * to the player on the main scheduler. Both subscriptions start in the constructor and are added
 * to the passed Disposables.
 */
package co.cytero.core.data.playback.quality

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.functions.Function3
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional
import tv.powr.videoplayer.quality.QualitySource
import tv.powr.videoplayer.quality.Quality as VideoQuality

interface VideoQualityService {
    val selectedQuality: Observable<Optional<VideoQuality>>
    val videoQualities: Observable<List<VideoQuality>>
    fun selectForVideo(quality: Quality)
    class Impl(
            qualitySource: QualitySource,
            globalQualitiesSource: GlobalQualitiesSource,
            schedulers: SchedulersSet,
            disposable: Disposables
    ) : VideoQualityService {

        // Holds the per-video override. It is a PublishSubject, so only emissions after the init
        // subscription count. None is pushed whenever the track list is empty, so the next video
        // falls back to the global default.
        private val currentVideoSelection = PublishSubject.create<Optional<Quality>>()

        // Starts at None, so subscribers see no selection before any tracks arrive.
        override val selectedQuality = BehaviorSubject.createDefault<Optional<VideoQuality>>(None)

        // Keeps the highest-bitrate track per height, tallest first. For example, tracks 720p at 2
        // Mbps, 720p at 3 Mbps and 1080p give [1080p, 720p at 3 Mbps]. replay(1).refCount() lets
        // the combine below and outside subscribers share one upstream and receive the latest
        // list.
        override val videoQualities = qualitySource.quality.doOnNext {
            if (it.isEmpty()) {
                currentVideoSelection.onNext(None)
            }
        }.map {
            it.groupBy {
                it.format.height
            }.values.mapNotNull {
                it.maxByOrNull {
                    it.format.bitrate
                }
            }.sortedByDescending {
                it.format.height
            }
        }.replay(1).refCount()

        init {
            // A per-video selection overrides the global one; picks the first quality not above
            // the requested height, falling back to the last one
            disposable += subscribeNoErrors(
                    Observable.combineLatest(
                            videoQualities,
                            globalQualitiesSource.selectedQuality.distinctUntilChanged(),
                            currentVideoSelection.startWith(None),
                            Function3<List<VideoQuality>, Quality, Optional<Quality>, Optional<VideoQuality>> { videoQualities, globalQuality, userSelected ->
                                val quality = if (userSelected is Some) {
                                    userSelected.value
                                } else {
                                    globalQuality
                                }
                                // With tracks [1080, 720, 480], Manual(900) picks 720 and
                                // Manual(200) picks 480. An empty list yields None, and so does
                                // Auto.
                                when (quality) {
                                    Quality.Auto -> None
                                    is Quality.Manual ->
                                        (videoQualities.firstOrNull { it.format.height <= quality.resolution }
                                                ?: videoQualities.lastOrNull())
                                                .toOptional()
                                }
                            }
                    ).distinctUntilChanged(), selectedQuality::onNext)

            disposable += subscribeNoErrors(selectedQuality
                    .distinctUntilChanged {
                        it.toNullable()?.format
                    }
                    .observeOn(schedulers.main), {
                it.toNullable()?.let {
                    qualitySource.selectQuality(it)
                } ?: run {
                    qualitySource.clearQualitySelection()
                }
            })
        }

        override fun selectForVideo(quality: Quality) {
            currentVideoSelection.onNext(Some(quality))
        }
    }
}
