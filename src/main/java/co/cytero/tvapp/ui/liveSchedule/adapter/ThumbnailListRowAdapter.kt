/*
 * Turns a list of sections into Leanback list rows, one per section, each with a header from the
 * section id and title and its own inner adapter of thumbnails. Inner adapters are cached by
 * section id in `adapters`, so a section that stays across updates keeps its adapter and only
 * diffs its thumbnails. With a diff callback, `setItems` works out which old sections are gone,
 * drops their cached adapters, rebuilds `items` and `listRows`, and then replays the diff into
 * this adapter through the `ListUpdateCallback` methods. Changed rows then refresh their inner
 * adapter from the new section data.
 */
package co.cytero.tvapp.ui.liveSchedule.adapter

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.PresenterSelector
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback

import co.cytero.tvapp.models.ThumbnailListRow
import co.cytero.tvapp.presenters.thumbnail.ThumbnailPresenterSelector
import co.cytero.tvapp.ui.liveSchedule.ThumbnailViewDataDiffCallback

import tv.powr.core.ui.adapters.SectionViewData
import tv.powr.core.ui.adapters.ThumbnailViewData

class ThumbnailListRowAdapter(presenterSelector: PresenterSelector) :
    ObjectAdapter(presenterSelector), ListUpdateCallback {

    /**
     * Current sections. Kept in step with `listRows` by index, since `changedItem` reads both at
     * the same position.
     */
    private val items = ArrayList<SectionViewData>()
    private val listRows = ArrayList<ListRow>()
    /**
     * Inner adapters by section id. They are reused across rebuilds and dropped only when the diff
     * finds their section removed.
     */
    private val adapters = LinkedHashMap<Long, ArrayObjectAdapter>()

    override fun size() = listRows.size

    override fun get(position: Int) = listRows[position]

    fun setItems(
        itemList: List<SectionViewData>,
        diffCallback: DiffUtil.ItemCallback<SectionViewData>? = null,
        showContextMenu: (ThumbnailViewData) -> Unit,
    ) {
        // With no diff callback, everything is rebuilt and one coarse change notice goes out.
        // Cached adapters are not pruned here.
        if (diffCallback == null) {
            setItems(itemList, showContextMenu)
            notifyChanged()
            return
        }
        // Example: old [A,B,C] and new [A,C,D]. B's old index 1 maps to NO_POSITION, so B's
        // adapter is dropped. C keeps its adapter, and D gets a new one in `createRows`.
        val result = DiffUtil.calculateDiff(DiffUtilCallback(diffCallback, items, itemList))
        // This must run before the rebuild, because `removeItem` indexes the old `listRows` by old
        // positions.
        items.indices.filter { result.convertOldPositionToNew(it) == DiffUtil.DiffResult.NO_POSITION }
            .forEach { removeItem(it) }
        setItems(itemList, showContextMenu)
        // This comes after the rebuild, so the `onChanged` callbacks it triggers read the new
        // `items` and `listRows`.
        result.dispatchUpdatesTo(this)
    }

    private fun setItems(itemList: List<SectionViewData>, showContextMenu: (ThumbnailViewData) -> Unit) {
        items.clear()
        items.addAll(itemList)
        createRows(showContextMenu)
    }

    /**
     * `showContextMenu` is only used when a section has no cached adapter yet. Reused adapters
     * keep the presenter selector from their first creation.
     */
    private fun createRows(showContextMenu: (ThumbnailViewData) -> Unit) {
        val rows = ArrayList<ListRow>(items.size).apply {
            items.forEach {
                val row = ThumbnailListRow(
                    HeaderItem(it.id, it.title),
                    adapters.getOrPut(it.id) {
                        ArrayObjectAdapter(ThumbnailPresenterSelector(showContextMenu))
                    }.apply {
                        // Each row's thumbnails are diffed against the adapter's current contents
                        // rather than replaced outright.
                        setItems(it.items, ThumbnailViewDataDiffCallback)
                    },
                    it
                )
                add(row)
            }
        }
        listRows.clear()
        listRows.addAll(rows)
    }

    override fun onInserted(position: Int, count: Int) {
        notifyItemRangeInserted(position, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        notifyItemRangeRemoved(position, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        // Positions past the end of the rebuilt list are skipped, so a change count that reaches
        // beyond it does not index out of range.
        for (i in 0 until count) if (position + i < listRows.size) changedItem(position + i)
    }

    /**
     * Only the cached inner adapter is discarded. The row itself goes away when `listRows` is
     * rebuilt.
     */
    private fun removeItem(position: Int) {
        val item = listRows[position]
        adapters.remove(item.id)
    }

    private fun changedItem(position: Int) {
        val row = listRows[position]
        val item = items[position]
        adapters[row.id]?.setItems(item.items, ThumbnailViewDataDiffCallback)
    }

    /**
     * Adapts an item-based callback to DiffUtil's position-based callback by looking up both
     * elements at the given old and new positions.
     */
    private class DiffUtilCallback(
        private val diffCallback: DiffUtil.ItemCallback<SectionViewData>,
        private val oldItems: List<SectionViewData>,
        private val newItems: List<SectionViewData>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return diffCallback.areItemsTheSame(oldItems[oldItemPosition], newItems[newItemPosition])
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return diffCallback.areContentsTheSame(oldItems[oldItemPosition], newItems[newItemPosition])
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return diffCallback.getChangePayload(oldItems[oldItemPosition], newItems[newItemPosition])
        }
    }
}
