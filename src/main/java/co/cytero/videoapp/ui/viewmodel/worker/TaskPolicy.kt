/*
 * Decides whether a new task replaces or defers to a running task with the same tag.
 */
package co.cytero.videoapp.ui.viewmodel.worker

sealed class TaskPolicy {
    object Replace : TaskPolicy()
    object Drop: TaskPolicy()
}
