/*
 * Describes a paged list source: callers observe state and drive it with loadNextPage and reload,
 * and each State reports loading, no items, items with a hasMore flag, or failure.
 */
package tv.powr.arch

import io.reactivex.Observable

interface Pager<T> {

    val state: Observable<State<T>>

    fun loadNextPage()

    fun reload()

    sealed class State<out T> {
        object Loading : State<Nothing>()
        object Empty : State<Nothing>()
        data class Data<out T>(
            val data: List<T>,
            val hasMore: Boolean,
        ) : State<T>()
        // Keeps the items already loaded next to the failure, unlike Error, which carries none.
        data class Defect<out T>(
            val data: List<T>,
            val hasMore: Boolean,
            val reason: Throwable
        ) : State<T>()
        data class Error(
            val reason: Throwable
        ) : State<Nothing>()
    }
}
