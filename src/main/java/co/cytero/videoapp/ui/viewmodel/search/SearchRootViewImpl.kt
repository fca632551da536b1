/*
 * Finds the back button and the fullscreen progress container in the parent layout. It builds the
 * query, filter and result list views from that same parent. Each child view looks up its own
 * widgets there.
 */
package co.cytero.videoapp.ui.viewmodel.search

import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import co.cytero.core.ui.viewmodel.search.SearchFilters
import co.cytero.core.ui.viewmodel.search.SearchRoot
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R

import com.jakewharton.rxbinding2.view.clicks

import tv.powr.search.ui.adapter.SearchAdapterProvider

class SearchRootViewImpl(private val parent: ViewGroup) : SearchRoot.View {

    override val onBackClicked = parent.find<android.view.View>(R.id.btn_back).clicks()
    private val progressBar = parent.find<android.view.View>(R.id.fullscreen_progress_container)

    /**
     * The panel looks up the search field and clear button inside parent, so those ids must be in
     * this hierarchy.
     */
    override fun createSearchQueryView() = SearchQueryPanelImpl.View.Impl(parent)

    override fun createSearchFiltersView() =
        SearchFilters.View.Impl(parent, R.layout.item_search_filter_radio_button)

    /**
     * The results are laid out in a two-column grid.
     */
    override fun createSearchListItemsView() = SearchItemsListViewImpl(
        parent, SearchAdapterProvider.Impl(),
        GridLayoutManager(parent.context, 2)
    )

    override fun showProgress(progress: Boolean) {
        progressBar.setVisible(progress)
    }
}
