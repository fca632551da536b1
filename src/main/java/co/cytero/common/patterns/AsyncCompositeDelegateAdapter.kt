/*
 * A diffing ListAdapter that hands each item to the first delegate whose isMatchingType accepts
 * it. That delegate's index in the vararg array serves as the view type, so creating, binding and
 * recycling all index the same array. Registered listeners are told about each list change that
 * the adapter commits.
 */
package co.cytero.common.patterns

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

open class AsyncCompositeDelegateAdapter<M : Any>(
    diffUtil: DiffUtil.ItemCallback<M>,
    private vararg val adapters: DelegateAdapter<M>
) : ListAdapter<M, RecyclerView.ViewHolder>(diffUtil) {

    /**
     * A set, so adding the same listener twice still notifies it once per change.
     */
    private val listUpdateListeners = mutableSetOf<ListUpdateListener<M>>()

    /**
     * The first match wins, so delegate order matters. Example: with delegates [A, B] and only B
     * matching, the type is 1. An item that no delegate matches throws.
     */
    override fun getItemViewType(position: Int): Int {
        val item = currentList[position]
        return (adapters
            .indexOfFirst { it.isMatchingType(item) }
            .takeUnless { it == -1 }
            ?: throw IllegalStateException("No matching adapter were found for $item"))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType, so it is always a valid index into adapters.
        return adapters[viewType].onCreate(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The view type is recomputed from the item rather than read from the holder; both give
        // the same delegate while delegate order and matching stay fixed.
        val adapter = adapters[getItemViewType(position)]
        adapter.onBind(currentList[position], holder)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val adapter = adapters[getItemViewType(position)]
        adapter.onBind(currentList[position], holder, payloads)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The holder is not routed by type here, so every delegate gets the call and must ignore
        // holders it did not create.
        adapters.forEach { adapter -> adapter.onRecycle(holder) }
    }

    override fun onCurrentListChanged(previousList: MutableList<M>, currentList: MutableList<M>) {
        // The super call runs first, then the listeners receive the same previous and current
        // lists.
        super.onCurrentListChanged(previousList, currentList)
        listUpdateListeners.forEach { listener ->
            listener.onCurrentListChanged(previousList, currentList)
        }
    }

    fun addListUpdateListener(listener: ListUpdateListener<M>) {
        listUpdateListeners.add(listener)
    }

    fun removeListUpdateListener(listener: ListUpdateListener<M>) {
        listUpdateListeners.remove(listener)
    }

    fun interface ListUpdateListener<T> {
        fun onCurrentListChanged(oldList: MutableList<out T>, newList: MutableList<out T>)
    }
}
