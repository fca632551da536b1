package co.cytero.videoapp.ui.fragment.discover

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.Channel

/**
 * A channel shelf: its title and "more" button (the channel's details), and its videos, which the
 * screen loads (or shows from its cache) into the holder. Scrolling near the end asks for more.
 */
class ChannelBinder(val channel: Channel) : VideoGroupBinder(TYPE) {

    override fun bind(vh: RecyclerView.ViewHolder, discoveryCallbacks: InnerDiscoveryCallbacks) {
        val holder = vh as ShelfViewHolder
        holder.title.text = channel.title
        holder.title.visibility = android.view.View.VISIBLE
        holder.details.visibility = android.view.View.VISIBLE
        holder.details.setOnClickListener { discoveryCallbacks.onChannelDetailsClick(channel) }
        holder.videos.clearOnScrollListeners()
        holder.videos.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val count = recyclerView.adapter?.itemCount ?: return
                if (dx > 0 && layoutManager.findLastVisibleItemPosition() >= count - LOAD_MORE_THRESHOLD) {
                    discoveryCallbacks.loadMoreVideosIfNeeded(recyclerView, channel)
                }
            }
        })
        // A recycled holder keeps another channel's adapter; the screen makes a new one.
        if (holder.channel != channel) {
            holder.videos.adapter = null
        }
        discoveryCallbacks.showOrRequestChannel(channel, holder, this)
    }

    override fun unbind(vh: RecyclerView.ViewHolder) {
        super.unbind(vh)
        val holder = vh as ShelfViewHolder
        holder.details.setOnClickListener(null)
        holder.videos.clearOnScrollListeners()
    }

    companion object {
        const val TYPE = 0
        private const val LOAD_MORE_THRESHOLD = 3
    }
}
