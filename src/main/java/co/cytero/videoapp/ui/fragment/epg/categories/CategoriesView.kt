/*
 * Binds the horizontal category strip: it sets up the RecyclerView with an async diffing adapter
 * and the slow-scrolling layout manager, then takes lists, visibility and scroll requests from the
 * view model. Taps on tabs come out through onCategorySelected.
 */
package co.cytero.videoapp.ui.fragment.epg.categories

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import co.cytero.extenstions.find
import co.cytero.extenstions.isVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.SpacesItemDecoration
import co.cytero.videoapp.ui.fragment.epg.categories.adapters.CategoryAdapter
import io.reactivex.subjects.PublishSubject

class CategoriesView(view: ViewGroup) : Categories.View {

    /**
     * A PublishSubject delivers a tap only to observers subscribed at that moment, so taps made
     * before anyone subscribes are lost.
     */
    override val onCategorySelected: PublishSubject<CategoryViewData> = PublishSubject.create()

    private val recyclerView: RecyclerView =
            view.find(R.id.categories)
    /**
     * diffUtil matches tabs by uid, so a resubmitted list rebinds only the tabs whose data
     * changed.
     */
    private val adapter: AsyncCompositeDelegateAdapter<CategoryViewData> = AsyncCompositeDelegateAdapter(
            diffUtil,
            CategoryAdapter(onCategorySelected::onNext)
    )

    init {
        recyclerView.layoutManager = CategoriesLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        // With a fixed size, RecyclerView need not re-measure itself when adapter contents change.
        recyclerView.setHasFixedSize(true)

        val padding = view.resources.getDimensionPixelSize(R.dimen.small_margin)
        val decoration = SpacesItemDecoration(padding,  0, padding, 0)
        recyclerView.addItemDecoration(decoration)
    }

    override fun setCategories(items: List<CategoryViewData>) {
        adapter.submitList(items)
    }

    override fun setVisibility(isVisible: Boolean) {
        recyclerView.isVisible = isVisible
    }

    /**
     * Goes through CategoriesLayoutManager, so the scroll uses its slower speed.
     */
    override fun scrollToPosition(position: Int) {
        recyclerView.smoothScrollToPosition(position)
    }
}
