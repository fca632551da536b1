/*
 * Wraps the removal of one video's saved watch progress as a callable task that reports its
 * outcome as a TaskResult stream.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.tasks

import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.viewmodel.worker.TaskResult
import io.reactivex.Observable

class RemoveFromContinueWatchingTask(
    private val historyProgress: IHistoryProgressRepository,
    private val videoItem: VideoItem

) : () -> Observable<TaskResult> {

    /**
     * Maps the repository's boolean to a TaskResult: true gives Success and false gives Error,
     * while stream errors pass through unmapped.
     */
    override fun invoke(): Observable<TaskResult> =
        historyProgress.removeProgress(videoItem).toObservable().map {
            when (it) {
                true -> TaskResult.Success
                false -> TaskResult.Error
            }
        }
}
