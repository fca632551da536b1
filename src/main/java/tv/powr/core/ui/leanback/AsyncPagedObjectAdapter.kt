/*
 * Wraps an AsyncObjectAdapter for endless scrolling: it relays every change notification from the
 * wrapped adapter as its own and, whenever an item near the end is read, calls onLoadMore so the
 * caller can append the next page with submitList.
 */
package tv.powr.core.ui.leanback

import androidx.leanback.widget.ObjectAdapter
import androidx.recyclerview.widget.DiffUtil

class AsyncPagedObjectAdapter<T : Any>
internal constructor(
        private val delegate: AsyncObjectAdapter<T>,
        private val prefetchCount: Int = 5,
        private val onLoadMore: () -> Unit = {}
) : ObjectAdapter() {

    constructor(
            diffUtil: DiffUtil.ItemCallback<T>,
            prefetchCount: Int = 5,
            onLoadMore: () -> Unit = {}
    ) : this(AsyncObjectAdapter(diffUtil), prefetchCount, onLoadMore)

    init {
        // Without this relay, observers of this adapter would not see updates made through the
        // wrapped differ.
        this.delegate.registerObserver(object : ObjectAdapter.DataObserver() {
            override fun onChanged() {
                this@AsyncPagedObjectAdapter.notifyChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                this@AsyncPagedObjectAdapter.notifyItemRangeChanged(positionStart, itemCount)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                this@AsyncPagedObjectAdapter.notifyItemRangeInserted(positionStart, itemCount)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                this@AsyncPagedObjectAdapter.notifyItemRangeRemoved(positionStart, itemCount)
            }

            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                this@AsyncPagedObjectAdapter.notifyItemMoved(fromPosition, toPosition)
            }
        })
    }

    override fun size(): Int = this.delegate.size()

    override fun get(position: Int): Any {
        val item = delegate[position]

        // Ask for the next page once the requested item is close to the end of the list
        if (this.size() - 1 - position <= this.prefetchCount) {
            this.onLoadMore()
        }

        return item
    }

    fun submitList(list: List<T>?, commit: Runnable? = null) {
        delegate.submitList(list, commit)
    }

}
