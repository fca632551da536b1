/*
 * Saves playback progress to history each time the player reaches Ended or Idle for the current
 * media item. notifyStart clears earlier subscriptions first, so repeated starts don't stack;
 * notifyStop clears them.
 */
package co.cytero.videoapp.repositories.progress

import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.subscribeNoErrors
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.videoplayer.VideoPlayer

interface VideoHistoryProgressService {

    fun notifyStart()

    fun notifyStop()

    class Impl(
        private val disposable: Disposables,
        private val videoPlayer: VideoPlayer,
        private val history: VideoHistoryProgressRepository
    ) : VideoHistoryProgressService {

        override fun notifyStart() {
            notifyStop()
            disposable += videoPlayer.currentMediaItem
                .filterSome()
                .switchMap { mediaItem ->
                    videoPlayer.state
                        .filter { it is VideoPlayer.State.Ended || it is VideoPlayer.State.Idle }
                        .withLatestFrom(videoPlayer.contentProgress) { _, progress -> mediaItem to progress }
                }
                .subscribeNoErrors { (item, progress) ->
                    history.saveProgress(
                        item.mediaId,
                        progress.duration,
                        progress.progress / 1000
                    )
                }
        }

        override fun notifyStop() {
            disposable.clear()
        }
    }
}
