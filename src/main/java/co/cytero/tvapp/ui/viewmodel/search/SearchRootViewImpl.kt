/*
 * Binds the search screen layout to SearchRoot.View: it looks up the search bar, filter group,
 * result list and progress container, creates the query, filter and result child views on the same
 * parent, and toggles the progress indicator. When the parent can intercept focus, it also steers
 * D-pad moves between the three areas.
 */
package co.cytero.tvapp.ui.viewmodel.search

import android.view.View
import android.view.ViewGroup
import co.cytero.core.ui.viewmodel.search.SearchFilters
import co.cytero.core.ui.viewmodel.search.SearchItemsList
import co.cytero.core.ui.viewmodel.search.SearchQueryPanel
import co.cytero.core.ui.viewmodel.search.SearchRoot
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.toAbsoluteDirection
import co.cytero.tvapp.ui.widgets.FrameLayoutWithFocusInterceptor
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.search.SearchItemsListViewImpl
import io.reactivex.Observable
import tv.powr.search.ui.adapter.SearchAdapterProvider

class SearchRootViewImpl(private val parent: ViewGroup) : SearchRoot.View {

    /**
     * Never emits, so this view reports no back clicks.
     */
    override val onBackClicked: Observable<Unit> = Observable.never()
    private val searchBar = parent.findViewById<View>(R.id.search_bar_view)
    private val filters = parent.findViewById<View>(R.id.filters_group_focus_wrapper)
    private val list = parent.findViewById<View>(R.id.list)

    private val progressBar = parent.find<View>(R.id.progress_container)
    private val searchBarEditText = parent.findViewById<View>(R.id.searchEditText)

    init {
        if (parent is FrameLayoutWithFocusInterceptor) {
            // Moves D-pad focus between the search bar, the filters and the result list
            parent.setFocusInterceptor { _, direction ->
                val absoluteDirection = direction.toAbsoluteDirection()

                // Branches are tried in order and hasFocus is also true when a descendant holds
                // focus, so the area containing the focused view picks the target; any pair not
                // listed returns null.
                when {
                    searchBar.hasFocus() -> when (absoluteDirection) {
                        // Targets the first focusable inside the filter group rather than the
                        // wrapper itself; with no focusables, firstOrNull gives null.
                        View.FOCUS_DOWN -> filters.getFocusables(absoluteDirection).firstOrNull()
                        else -> null
                    }
                    filters.hasFocus() -> when (absoluteDirection) {
                        // Going up lands in the edit text, not the search bar container.
                        View.FOCUS_UP -> searchBarEditText
                        View.FOCUS_DOWN -> list
                        else -> null
                    }
                    list.hasFocus() -> when (absoluteDirection) {
                        View.FOCUS_UP -> filters.getFocusables(absoluteDirection).firstOrNull()
                        else -> null
                    }
                    else -> null
                }
            }
        }
    }

    override fun createSearchFiltersView(): SearchFilters.View =
            SearchFilters.View.Impl(parent,R.layout.tv_item_search_filter_radio_button)

    override fun createSearchQueryView(): SearchQueryPanel.View =
            SearchQueryPanelImpl.View.Impl(parent)

    override fun createSearchListItemsView(): SearchItemsList.View =
            SearchItemsListViewImpl(parent, SearchAdapterProvider.TvImpl(), enableLoadMore = true)

    override fun showProgress(progress: Boolean) {
        progressBar.setVisible(progress)
    }
}
