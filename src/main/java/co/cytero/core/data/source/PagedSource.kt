package co.cytero.core.data.source

import io.reactivex.Observable

/**
 * A list loaded page by page: data holds everything loaded so far, error reports failures of
 * pages after the first one.
 */
interface PagedSource<T> {
    val data: Observable<State<T>>
    val error: Observable<Error>

    fun loadMore()

    /**
     * Drops the loaded pages and starts again from the first one.
     */
    fun reload()

    enum class Error {
        Network
    }
}
