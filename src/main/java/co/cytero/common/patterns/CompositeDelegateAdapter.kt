/*
 * Routes items to delegates by first match, like the async adapter, but keeps its own plain list
 * and leaves change notifications to each mutator. It also acts as a read-only property that
 * returns itself, so an instance can back a `by` delegation.
 */
package co.cytero.common.patterns

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class CompositeDelegateAdapter<M : Any>(
    private vararg val adapters: DelegateAdapter<M>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ReadOnlyProperty<Any, CompositeDelegateAdapter<M>> {

    private var items: List<M> = emptyList()

    override fun getItemViewType(position: Int): Int {
        // The index of the first matching delegate is the view type; if no delegate matches, this
        // throws.
        return adapters.indexOfFirst { it.isMatchingType(items[position]) }
            .takeUnless { it == -1 }
            ?: throw IllegalStateException("No matching adapter were found for ${items[position]}")
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return adapters[viewType].onCreate(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        adapters[getItemViewType(position)].onBind(items[position], holder)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        adapters[getItemViewType(position)].onBind(items[position], holder, payloads)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        adapters.forEach { it.onRecycle(holder) }
    }

    override fun getValue(thisRef: Any, property: KProperty<*>): CompositeDelegateAdapter<M> {
        return this
    }

    fun setItems(items: List<M>) {
        this.items = items
        // Any list swap triggers a full rebind with no diffing.
        notifyDataSetChanged()
    }

    fun updateItems(modified: List<M>) {
        // Only the list is replaced; the caller must issue the matching notify calls or the shown
        // rows will not reflect it.
        items = modified
    }

    fun addItem(item: M) {
        // This builds a new list. Going from 3 items to 4 notifies an insertion at index 3.
        this.items += item
        notifyItemInserted(items.size-1)
    }

    fun addItem(position: Int, item: M) {
        // position must lie in 0..size, or add throws IndexOutOfBoundsException.
        items = items.toMutableList().apply { add(position, item) }
        notifyItemInserted(position)
    }
}
