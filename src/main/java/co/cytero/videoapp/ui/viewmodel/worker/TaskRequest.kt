package co.cytero.videoapp.ui.viewmodel.worker

import io.reactivex.Observable

/**
 * Work handed to a TaskScheduler: the task runs when it is subscribed.
 */
interface TaskRequest {
    val task: () -> Observable<TaskResult>
}

