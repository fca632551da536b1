/*
 * Result of loading a page: the items with totals, an error, or nothing. The object named Nothing
 * forces kotlin.Nothing to be spelled out.
 */
package co.cytero.core.ui.viewmodel

sealed class PageViewData<out T> {
    data class Success<T>(val totalItems: Int, val currentPageNumber: Int, val pageItems: List<T>) : PageViewData<T>()
    object Error : PageViewData<kotlin.Nothing>()
    object Nothing : PageViewData<kotlin.Nothing>()
}
