/*
 * Exposes a list diffed off the main thread by AsyncListDiffer as a Leanback ObjectAdapter, so
 * size and items always come from the differ's current list and each diff result is forwarded as
 * the matching range notification.
 */
package tv.powr.core.ui.leanback

import androidx.leanback.widget.ObjectAdapter
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback

class AsyncObjectAdapter<T : Any>(diffCallback: DiffUtil.ItemCallback<T>) : ObjectAdapter() {

    /**
     * Turns each diff step into the ObjectAdapter notification of the same kind, passing any
     * change payload along.
     */
    private val listUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position, count)
        override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position, count)
        override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition, toPosition)
        override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position, count, payload)
    }

    private val differ = AsyncListDiffer(listUpdateCallback,
            AsyncDifferConfig.Builder(diffCallback).build())


    override fun size(): Int = differ.currentList.size

    override fun get(position: Int): T = differ.currentList[position]

    /**
     * Java callers get an overload without the commit callback.
     */
    @JvmOverloads
    fun submitList(list: List<T>?, commit: Runnable? = null) {
        differ.submitList(list, commit)
    }
}
