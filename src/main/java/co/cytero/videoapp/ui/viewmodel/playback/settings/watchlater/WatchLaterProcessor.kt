/*
 * Toggles an item's watch-later state. Each video passed to process is resolved to a stored item,
 * from the cache or by a load chosen by entity type. The item is then removed from the watch-later
 * source if it is already saved, or saved if it is not.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings.watchlater

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors

import io.reactivex.Maybe
import io.reactivex.subjects.PublishSubject

interface WatchLaterProcessor {

    fun process(video: PlayingVideoEntity)

    class Impl(disposable: AddDisposable,
               cacheRepository: ICacheRepository,
               dataRepository: IDataRepository,
               private val watchLaterSource: WatchLaterSource) : WatchLaterProcessor {

        // Has no replay, so a video only reaches the pipeline built in init, which subscribes at
        // construction.
        private val entity = PublishSubject.create<PlayingVideoEntity>()

        init {
            // Resolve the item from the cache first, otherwise load it by type; load errors are swallowed
            disposable += entity.switchMapMaybe { video : PlayingVideoEntity ->
                val id = video.video.id.id

                // switchMapMaybe drops an unfinished lookup when a newer video arrives, so two
                // quick calls toggle only the second video. Entity kinds other than the three
                // listed yield an empty Maybe and change nothing.
                cacheRepository.getItemByUid(id)?.let {
                    Maybe.just(it)
                } ?: when(video) {
                    is PlayingVideoEntity.Episode,
                    is PlayingVideoEntity.Video -> dataRepository.getVideo(id).toMaybe()
                    is PlayingVideoEntity.Movie -> dataRepository.getMovie(id).toMaybe()
                    else -> Maybe.empty()
                }.onErrorComplete()
            }.subscribeNoErrors {
                // Decides by the resolved item's uid, so repeated calls for the same video
                // alternate between save and remove.
                if (watchLaterSource.isSaved(it.uid)) {
                    watchLaterSource.remove(it)
                } else {
                    watchLaterSource.save(it)
                }
            }
        }

        override fun process(video: PlayingVideoEntity) = entity.onNext(video)
    }
}
