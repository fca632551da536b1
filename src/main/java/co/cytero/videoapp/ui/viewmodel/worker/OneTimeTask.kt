/*
 * Describes a one-time task: its result function, its tag and its policy for an already registered
 * tag.
 */
package co.cytero.videoapp.ui.viewmodel.worker

import io.reactivex.Observable

data class OneTimeTask(
    override val task: () -> Observable<TaskResult>,
    val tag: String,
    val taskPolicy: TaskPolicy
) : TaskRequest
