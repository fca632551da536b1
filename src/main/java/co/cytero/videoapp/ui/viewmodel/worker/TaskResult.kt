/*
 * Outcome a task emits, which the scheduler maps to Succeeded or Failed.
 */
package co.cytero.videoapp.ui.viewmodel.worker

sealed class TaskResult {
    object Success : TaskResult()
    object Error : TaskResult()
}
