/*
 * Follows the playback queue and, for each video that becomes current, derives load, load-failure,
 * watch-time and skip-or-end analytics from the queue state and the player's streams. The
 * constructor subscribes to currentVideo. Each new value first clears processingDisposable,
 * dropping the previous video's subscriptions, and then processEvents registers new ones in it.
 * processEvents keeps its per-video state (accumulated watch time, the last play/pause change and
 * the latest content progress) in local variables captured by those subscriptions. Its final
 * report lives in an Observables.doOnDispose block, so the summary is tied to that container being
 * cleared. Times come from timeProvider.getTimeSinceBoot and are treated as milliseconds, since
 * PlaybackAnalytics divides them by 1000.
 */
package co.cytero.core.analytics

import co.cytero.common.data.LoadUrlException
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.entity.LoadVideoErrorType
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.diff
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.takeFirst
import co.cytero.extenstions.rx2.withLatestFrom

import tv.powr.koptional.Some
import tv.powr.videoplayer.VideoPlayer

interface PlaybackAnalyticsService {

    companion object {
        /**
         * Compared against accumulated watch time in milliseconds: 4999 counts as skipped, and
         * 5000 counts as ended.
         */
        const val VIDEO_SKIPPED_THRESHOLD = 5000
    }

    class Impl(
        private val playbackAnalytics: PlaybackAnalytics,
        private val timeProvider: TimeProvider,
        disposable: AddDisposable,
        private val videoPlayer: VideoPlayer,
        private val playbackQueueController: PlaybackQueueController,
        private val schedulers: SchedulersSet,
    ) : PlaybackAnalyticsService {

        /**
         * A child of the constructor's container, so clearing it drops only the current video's
         * subscriptions and not the currentVideo subscription itself.
         */
        private val processingDisposable = disposable.newChildDisposable()

        init {
            disposable += playbackQueueController.currentVideo.subscribeNoErrors { video ->
                processingDisposable.clear()
                // When there is no current video, the container is just left empty until the next
                // Some arrives.
                if (video is Some) processEvents(video.value, processingDisposable)
            }
        }

        @Suppress("DEPRECATION")
        private fun processEvents(playingVideo: PlayingVideoEntity, disposable: AddDisposable) {
            // Taken once when processing for this video starts; the load time reported below is
            // measured from here.
            val readyToPlayTime: Long = timeProvider.getTimeSinceBoot()
            var totalWatchTime = 0L
            // last playing state with its timestamp, paired with the content progress at that moment
            var lastPlayback: Pair<Pair<Boolean, Long>, VideoPlayer.Progress>? = null
            // most recent content progress, kept current while the video plays
            var latestProgress: VideoPlayer.Progress? = null

            // Every Error emission for this video is reported, not just the first. PaymentRequired
            // maps to RequiresBundle, Geoblocked maps to GeoBlocked, and any other error maps to
            // Unavailable.
            disposable += playbackQueueController.state
                .ofType(PlaybackQueueController.State.Error::class.java)
                .subscribeNoErrors { loadFail ->
                    playbackAnalytics.trackVideoLoadFailed(
                        playingVideo.video,
                        playingVideo.channel,
                        when (loadFail.error) {
                            is LoadUrlException.PaymentRequired -> LoadVideoErrorType.RequiresBundle
                            is LoadUrlException.Geoblocked -> LoadVideoErrorType.GeoBlocked
                            else -> LoadVideoErrorType.Unavailable
                        }
                    )
                }

            // takeFirst limits this to one report per video. For example, if processing started at
            // 10000 and the filter first passes at 12500, 2500 is sent, which becomes 2 s.
            disposable += videoPlayer.state
                .diff()
                .filter { (state, oldState) -> state == VideoPlayer.State.Buffering && oldState == VideoPlayer.State.Playing}
                .takeFirst()
                .subscribeOn(schedulers.main)
                .subscribeNoErrors { _ ->
                    playbackAnalytics.trackVideoLoaded(
                        playingVideo.video,
                        playingVideo.channel,
                        timeProvider.getTimeSinceBoot() - readyToPlayTime
                    )
                }

            // Reduces the player state to playing or not and stamps each change with the time.
            // Buffering and Paused both map to false, so distinctUntilChanged ignores moves
            // between them. startWith(false) gives the first real state something to pair with.
            disposable += videoPlayer.state
                .map { it == VideoPlayer.State.Playing }
                // ignore state prior to preparing of video
                .startWith(false)
                .distinctUntilChanged()
                .map { it to timeProvider.getTimeSinceBoot() }
                .diff()
                .withLatestFrom(videoPlayer.contentProgress)
                .subscribeOn(schedulers.main)
                .subscribeNoErrors { (diff, progress) ->
                    val (previous, current) = diff
                    // a playing period has just ended
                    if (previous.first) {
                        // For example, entries stamped 1000 and 4000 add 3000 ms of watch time.
                        totalWatchTime += current.second - previous.second
                    }
                    // Kept so that the dispose block can close a period that is still open and
                    // fall back to this progress.
                    lastPlayback = current to progress
                }

            // lastPlayback's progress only changes on play/pause changes, so this separate
            // subscription tracks the newest position for the final report.
            disposable += videoPlayer.contentProgress
                .subscribeOn(schedulers.main)
                .subscribeNoErrors { progress -> latestProgress = progress }

            // Runs when this video's container is cleared and sends its watch summary.
            disposable += Observables.doOnDispose {
                // count the period that is still playing when the video is left
                val last = lastPlayback
                // Adds a period that is still playing: playing since 20000 and disposed at 26000
                // adds 6000.
                if (last != null && last.first.first) {
                    totalWatchTime += timeProvider.getTimeSinceBoot() - last.first.second
                }

                // Live events report watch time only, without progress or duration.
                if (playingVideo is PlayingVideoEntity.LiveEvent) {
                    playbackAnalytics.trackLiveEventWatched(
                        playingVideo.video,
                        playingVideo.channel,
                        totalWatchTime,
                    )
                } else {
                    // Falls back to the progress captured at the last play/pause change. If
                    // neither exists, duration and progress are both sent as 0.
                    val progress = latestProgress ?: last?.second
                    playbackAnalytics.trackVideoWatched(
                        playingVideo.video,
                        playingVideo.channel,
                        totalWatchTime,
                        progress?.duration ?: 0L,
                        progress?.progress ?: 0L,
                    )
                }

                // Exactly one of skipped or ended is sent for every video, live or not, decided
                // only by total watch time.
                if (totalWatchTime < VIDEO_SKIPPED_THRESHOLD) {
                    playbackAnalytics.trackVideoSkipped(
                        playingVideo.video,
                        playingVideo.channel,
                    )
                } else {
                    playbackAnalytics.trackVideoEnded(
                        playingVideo.video,
                        playingVideo.channel
                    )
                }
            }
        }
    }
}
