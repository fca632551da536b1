/*
 * Shows search results in a RecyclerView grid and switches between the list and the empty, error
 * and loading views of the parent layout. A view model pushes states through renderState and the
 * filtered item type through updateSpanCount. It reads clicked items from selectedItem, load-more
 * requests from needLoadMore and reload clicks from retryAction. The column count is the list
 * width divided by the item width, and the progress and error rows span a full row.
 */
package co.cytero.videoapp.ui.viewmodel.search

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.ui.viewmodel.search.SearchItemsList
import co.cytero.core.ui.viewmodel.search.SearchItemsList.ListState
import co.cytero.core.ui.viewmodel.search.SearchItemsList.ViewItemsType
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import tv.powr.search.ui.adapter.SearchAdapterProvider
import tv.powr.search.ui.adapter.SearchCompositeDelegateAdapter
import tv.powr.viewdata.VideoViewData

/**
 * The search results (phone and TV): the search adapters' items in a grid whose columns follow the
 * filtered type's item width, with the empty, error and loading states of the screen's layout.
 */
class SearchItemsListViewImpl(
    parent: ViewGroup,
    adapterProvider: SearchAdapterProvider,
    private val layoutManager: GridLayoutManager = GridLayoutManager(parent.context, 1),
    enableLoadMore: Boolean = true
) : SearchItemsList.View {

    /**
     * Emits every item the adapter reports as clicked; its onNext is handed to the adapter as the
     * click callback.
     */
    override val selectedItem: PublishSubject<VideoViewData> = PublishSubject.create()

    /**
     * LOAD_MORE_ITEM_COUNT is handed to the adapter, which produces the loadMoreSignal used by
     * needLoadMore.
     */
    private val listAdapter = SearchCompositeDelegateAdapter(adapterProvider, selectedItem::onNext, LOAD_MORE_ITEM_COUNT)

    private val list: RecyclerView = parent.find(R.id.list)
    private val emptyState: View = parent.find(R.id.view_empty_state)
    private val noItemsMessage: TextView = parent.find(R.id.no_items_message)
    private val errorState: View = parent.find(R.id.view_error_state)
    private val errorMessage: TextView = parent.find(R.id.message)
    private val loading: View = parent.find(R.id.loading_view)

    /**
     * With load-more disabled this never emits, so the view model is never asked for another page.
     */
    override val needLoadMore: Observable<Unit> = if (enableLoadMore) listAdapter.loadMoreSignal else Observable.never()

    override val retryAction: Observable<Unit> = parent.find<View>(R.id.reload).clicks()

    init {
        // The loading and error rows at the end take the whole width.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // getOrNull gives one span to a position outside the current list instead of throwing.
            // Only the Progress and Error rows take every column.
            override fun getSpanSize(position: Int): Int = when (listAdapter.currentList.getOrNull(position)) {
                VideoViewData.Progress, VideoViewData.Error -> layoutManager.spanCount
                else -> 1
            }
        }
        list.layoutManager = layoutManager
        list.adapter = listAdapter
    }

    override fun updateSpanCount(type: ViewItemsType?) {
        // A null type returns here before any change, so the current column count stays. For
        // example, a 1080 px wide list with 320 px items gets 3 columns, and an item wider than
        // the list still gets 1.
        val itemWidth = list.resources.getDimensionPixelSize(type?.itemWidth ?: return)
        // Before the first layout the list has no width: the columns it was given stay.
        if (list.width > 0) layoutManager.spanCount = (list.width / itemWidth).coerceAtLeast(1)
    }

    /**
     * Data, Empty, Error and Progress each show exactly their own view. A null message leaves the
     * text empty. Any state other than Data clears the adapter only in the else branch, so Empty
     * and Error keep the old items behind the hidden list.
     */
    override fun renderState(state: ListState) {
        list.setVisible(state is ListState.Data)
        emptyState.setVisible(state is ListState.Empty)
        errorState.setVisible(state is ListState.Error)
        loading.setVisible(state is ListState.Progress)
        when (state) {
            is ListState.Data -> listAdapter.submitList(state.data)
            is ListState.Empty -> noItemsMessage.text = state.message?.let(list.context::getString).orEmpty()
            is ListState.Error -> errorMessage.text = state.message?.let(list.context::getString).orEmpty()
            else -> listAdapter.submitList(emptyList())
        }
    }

    private companion object {
        /**
         * Passed to the adapter in construction; the adapter decides how it is used.
         */
        const val LOAD_MORE_ITEM_COUNT = 5
    }
}
