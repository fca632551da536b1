package co.cytero.videoapp.ui.fragment.discover

import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.FeaturedVideoItem
import co.cytero.core.api.model.Playlist

/**
 * What the rows of the discover screen (featured carousel, channel shelves, playlists) ask the
 * screen to do.
 */
interface InnerDiscoveryCallbacks {

    fun onChannelDetailsClick(channel: Channel)

    fun onPlaylistSelected(playlist: Playlist)

    fun onFeaturedVideoClick(video: FeaturedVideoItem)

    fun onContextMenuClicked(featuredVideoItem: FeaturedVideoItem)

    /**
     * The context menu of the video at position in the channel's shelf.
     */
    fun onMoreActionsClicked(channel: Channel, position: Int)

    /**
     * Plays the channel from the video at startPosition.
     */
    fun sendChannelSelected(channel: Channel, startPosition: Int?)

    /**
     * The channel's shelf scrolled near its end.
     */
    fun loadMoreVideosIfNeeded(videos: RecyclerView, channel: Channel)

    /**
     * Shows the channel's videos in its shelf, loading them first.
     */
    fun showOrRequestChannel(channel: Channel, holder: ShelfViewHolder, binder: ChannelBinder)
}
