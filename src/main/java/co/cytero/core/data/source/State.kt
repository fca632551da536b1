/*
 * Models a paged source as empty, a loaded page of items, or a failure.
 */
package co.cytero.core.data.source

sealed class State<out T> {
    object Empty : State<Nothing>()
    data class Data<T>(val hasMore: Boolean, val currentPage: Int, val items: List<T>) :
        State<T>()

    data class Error(val reason: Throwable) : State<Nothing>()
}
