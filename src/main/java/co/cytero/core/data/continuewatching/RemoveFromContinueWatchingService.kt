/*
 * Removes a video from continue watching by enqueuing a one-time background task that works
 * against the history progress repository, rather than doing the removal inline.
 */
package co.cytero.core.data.continuewatching

import co.cytero.core.api.model.VideoItem
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.viewmodel.contextmenu.tasks.RemoveFromContinueWatchingTask
import co.cytero.videoapp.ui.viewmodel.worker.TaskPolicy
import co.cytero.videoapp.ui.viewmodel.worker.TaskScheduler
import co.cytero.videoapp.ui.viewmodel.worker.enqueueOneTimeTask

interface RemoveFromContinueWatchingService {

    fun removeVideo(videoItem: VideoItem)

    class Impl (
        private val historyProgressRepository: IHistoryProgressRepository,
        private val taskScheduler: TaskScheduler,
        private val parentDisposable: AddDisposable
    ) : RemoveFromContinueWatchingService {

        override fun removeVideo(videoItem: VideoItem) {
            // The task is keyed by the video's uid with TaskPolicy.Drop. Its subscription goes to
            // the parent disposable, so it is disposed together with the parent, and removeVideo
            // itself returns at once.
            parentDisposable += taskScheduler.enqueueOneTimeTask(
                task = RemoveFromContinueWatchingTask(
                    videoItem = videoItem,
                    historyProgress = historyProgressRepository
                ),
                processingId = videoItem.uid,
                taskPolicy = TaskPolicy.Drop
            )
                .subscribe()
        }
    }
}
