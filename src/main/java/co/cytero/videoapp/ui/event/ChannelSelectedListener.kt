package co.cytero.videoapp.ui.event

import android.view.View
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

/**
 * Implemented by the host activity: opens a video picked from a channel's list (discover rows,
 * search results, the live schedule).
 */
interface ChannelSelectedListener {
    fun onMovieSelected(channel: Channel, video: VideoItem)

    fun onLiveEventSelected(channel: Channel, video: VideoItem)

    /**
     * [view] is the tapped view when there is one.
     */
    fun onChannelSelected(view: View?, channel: Channel, video: VideoItem)
}
