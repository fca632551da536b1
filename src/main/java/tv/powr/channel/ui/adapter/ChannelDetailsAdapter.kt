/*
 * Combines the thumbnail and poster delegates into one adapter over VideoViewData, diffing items
 * with DIFF_2 and sharing one click callback.
 */
package tv.powr.channel.ui.adapter

import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelsVideoItemCallback
import tv.powr.viewdata.VideoViewData

class ChannelDetailsAdapter(callback: ChannelsVideoItemCallback) : AsyncCompositeDelegateAdapter<VideoViewData>(
    VideoViewData.DIFF_2,
    ThumbnailAdapter(callback),
    PosterAdapter(callback)
)
