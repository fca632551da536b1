/*
 * Binds each SectionViewData row to a title and a nested horizontal list of thumbnails. The list
 * is fed through an AsyncCompositeDelegateAdapter that wraps ThumbnailAdapter with the same click
 * callbacks. Every row holder made by one SectionAdapter shares its RecycledViewPool, so thumbnail
 * views can be recycled between rows. Each row's inner adapter and spacing decoration are attached
 * in bind and detached in unbind.
 */
package tv.powr.core.ui.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.find
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.SpacesItemDecoration

class SectionAdapter(
    private val onClick: (ThumbnailViewData) -> Unit,
    private val onContextMenuClick: (ThumbnailViewData) -> Unit,
    private val sharedViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool(),
) : DelegateAdapter.BaseListItemDelegateAdapter<SectionViewData, SectionViewData, SectionAdapter.ViewHolder>() {
    override fun getLayoutRes(): Int = R.layout.section_playable_items

    override fun isMatchingType(item: Any): Boolean = item is SectionViewData

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(
        view,
        onClick,
        onContextMenuClick,
        sharedViewPool
    )

    class ViewHolder(
        view: View,
        onClick: (ThumbnailViewData) -> Unit,
        onContextMenuClick: (ThumbnailViewData) -> Unit,
        sharedViewPool: RecyclerView.RecycledViewPool,
    ) : BaseViewHolder<SectionViewData>(view) {
        private val title: TextView = view.find(R.id.title)
        private val list: RecyclerView = view.find(R.id.list)
        private val offsetDecorator = view.resources.getDimensionPixelOffset(R.dimen.small_margin)
            .let { SpacesItemDecoration(left = it, right = it) }
        // Owned by this holder for its whole life; it is swapped in and out of list but reused
        // across bindings.
        private val adapter = AsyncCompositeDelegateAdapter(
            ThumbnailViewData.Diff,
            ThumbnailAdapter(onClick, onContextMenuClick)
        )

        init {
            list.setRecycledViewPool(sharedViewPool)
            list.setHasFixedSize(true)
            // Scroll restoration waits until the inner adapter has items, because the list arrives
            // through an asynchronous submit.
            adapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }

        override fun bind(item: SectionViewData) {
            title.text = item.title
            list.adapter = adapter
            // unbind removes this same instance, so the decoration does not pile up over repeated
            // bind and unbind cycles.
            list.addItemDecoration(offsetDecorator)
            adapter.submitList(item.items)
        }

        override fun bind(item: SectionViewData, payloads: List<Any>) {
            payloads.forEach {
                // The payload is expected to be the previous row, which SectionViewData.DIFF
                // supplies. Other payload types, and rows with another id, are skipped, and only
                // the thumbnail list is resubmitted.
                if (it !is SectionViewData) return@forEach
                if (item.id != it.id) return@forEach
                adapter.submitList(item.items)
            }
        }

        override fun unbind() {
            list.adapter = null
            list.removeItemDecoration(offsetDecorator)
            adapter.submitList(listOf())
        }
    }
}
