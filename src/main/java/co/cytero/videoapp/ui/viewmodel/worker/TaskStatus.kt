/*
 * Lifecycle states a scheduled task reports: enqueued, running, succeeded or failed.
 */
package co.cytero.videoapp.ui.viewmodel.worker

sealed class TaskStatus {
    object Enqueued : TaskStatus()
    object Running : TaskStatus()
    object Succeeded : TaskStatus()
    object Failed : TaskStatus()
}
