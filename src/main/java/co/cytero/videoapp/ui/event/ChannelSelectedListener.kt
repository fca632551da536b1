package co.cytero.videoapp.ui.event

import co.cytero.core.api.model.Category
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

/**
 * What the hosting activity does when a screen picks a video from a channel.
 */
interface ChannelSelectedListener {

    /**
     * A movie or series: its details screen.
     */
    fun onMovieSelected(channel: Channel, videoItem: VideoItem)

    fun onLiveEventSelected(channel: Channel, videoItem: VideoItem)

    /**
     * Any other video: playback within its channel. The category is the one the channel was
     * picked under, null when none (e.g. search).
     */
    fun onChannelSelected(category: Category?, channel: Channel, videoItem: VideoItem)
}
