/*
 * Fills a shelf holder with a fixed array of playlists. It hides the "more" button and the
 * progress, and shows the empty text only when the array is empty. A new PlaylistsAdapter is
 * attached on every bind.
 */
package co.cytero.videoapp.ui.fragment.discover

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.Playlist
import co.cytero.videoapp.R

/**
 * The playlists shelf of a category: one card per playlist, a tap opens the playlist.
 */
class PlaylistsBinder(private val playlists: Array<Playlist>) : VideoGroupBinder(TYPE) {

    override fun bind(vh: RecyclerView.ViewHolder, discoveryCallbacks: InnerDiscoveryCallbacks) {
        val holder = vh as ShelfViewHolder
        // Clearing the channel makes ChannelBinder drop this adapter if the holder is later reused
        // for a channel, because holder.channel will differ.
        holder.channel = null
        holder.title.setText(R.string.discover_playlists)
        holder.details.visibility = View.GONE
        holder.setProgressVisible(false)
        holder.setEmptyViewVisible(playlists.isEmpty())
        holder.videos.adapter = PlaylistsAdapter(playlists, discoveryCallbacks)
    }

    companion object {
        const val TYPE = 1
    }
}
