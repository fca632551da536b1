/*
 * Drives "play next" through a video queue, starting from a given queue item. `playNext` asks the
 * queue manager for the item after the current one, delivered on the main scheduler. It stores the
 * result, then either ends the queue or asks the handler to start that video. Subscriptions
 * collect in one composite that `release` disposes.
 */
package co.cytero.tvapp.ui.playback

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.extenstions.rx2.plusAssign
import co.cytero.extenstions.rx2.subscribeNoErrors

import io.reactivex.disposables.CompositeDisposable

import tv.powr.playback.queue.QueueItem
import tv.powr.playback.queue.VideoQueueManager

class PlayNextQueueState(
    private val queueHandler: IVideoQueueHandler,
    private val videoQueueManager: VideoQueueManager,
    private val schedulers: SchedulersSet,
    initQueueItem: QueueItem
) : PlayNextState(queueHandler) {

    private val disposable = CompositeDisposable()
    /**
     * Updated only inside the subscription callback, so calling `playNext` again before a result
     * arrives reuses the same item.
     */
    private var currentQueueItem: QueueItem = initQueueItem
    override fun playNext() {
        when (val queueItem = currentQueueItem) {
            // The queue is reported finished right away, without querying the manager.
            QueueItem.Nothing -> queueHandler.onQueueCompleted()
            is QueueItem.PlaybackItem -> {
                disposable += subscribeNoErrors(
                    videoQueueManager.nextVideo(queueItem).observeOn(schedulers.main).toObservable()
                ) {
                    currentQueueItem = it
                    when (it) {
                        QueueItem.Nothing -> queueHandler.onQueueCompleted()
                        is QueueItem.PlaybackItem -> queueHandler.initRequired(it.video)
                        else -> {}
                    }
                }
            }
            else -> {}
        }
    }

    override fun release() {
        // The parent's release runs first, then pending next-video lookups are disposed, so no
        // late result reaches the handler.
        super.release()
        disposable.dispose()
    }
}
