package co.cytero.videoapp.ui.fragment.channeldetails

import co.cytero.core.api.model.VideoItem

/**
 * Clicks on the videos of the channel details list.
 */
interface ChannelsVideoItemCallback {

    /**
     * position is the video's position in the list.
     */
    fun onChannelVideoSelected(position: Int, videoItem: VideoItem)

    fun onMoreActionsClicked(videoItem: VideoItem)
}
