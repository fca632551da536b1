package co.cytero.core.api.model.response

/**
 * One page of a paged list of items.
 */
interface IVideosResponse<T> {

    /** True when a later page can still be requested. */
    fun hasMore(): Boolean

    /** The items of this page (an entry the JSON left null stays null), or null when none came. */
    fun receivedItems(): ArrayList<out T?>?
}
