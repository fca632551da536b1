/*
 * Maps each group binder to one row, using the binder's viewType to pick a featured or shelf
 * holder. The bound map records which binder currently occupies each holder. That binder is
 * unbound before the holder is rebound, when the holder is recycled, and when the adapter is
 * cleared, so listeners and subscriptions from old binds are released.
 */
package co.cytero.videoapp.ui.fragment.discover

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.cytero.videoapp.R

/**
 * The discover screen's vertical list: one row per group (featured carousel, playlists, channel
 * shelves), each bound by its binder. [clear] unbinds the rows still shown.
 */
class VideoGroupAdapter(
    groups: List<VideoGroupBinder>,
    context: Context,
    private val discoveryCallbacks: InnerDiscoveryCallbacks
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * toMutableList makes a new list, so clear empties only this adapter's copy and not the
     * caller's list.
     */
    private val groups = groups.toMutableList()
    private val inflater = LayoutInflater.from(context)
    private val bound = mutableMapOf<RecyclerView.ViewHolder, VideoGroupBinder>()

    override fun getItemViewType(position: Int): Int = groups[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == FEATURED) {
            FeaturedViewHolder(inflater.inflate(R.layout.item_discover_featured, parent, false))
        } else {
            ShelfViewHolder(inflater.inflate(R.layout.item_discover_shelf, parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder can be rebound without being recycled first, so the binder it held before is
        // unbound here.
        bound.remove(holder)?.unbind(holder)
        val binder = groups[position]
        bound[holder] = binder
        binder.bind(holder, discoveryCallbacks)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        bound.remove(holder)?.unbind(holder)
    }

    override fun getItemCount(): Int = groups.size

    fun clear() {
        // Unbinds only holders that are still bound; recycled ones were already removed from the
        // map.
        bound.forEach { (holder, binder) -> binder.unbind(holder) }
        bound.clear()
        groups.clear()
        notifyDataSetChanged()
    }

    private companion object {
        // FeaturedBinder's view type
        const val FEATURED = 2
    }
}
