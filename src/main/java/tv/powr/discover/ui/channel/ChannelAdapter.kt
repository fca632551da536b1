/*
 * Builds the channel's list adapter from VideoViewData.DIFF_2 and three delegates:
 * ThumbnailCyteroAdapter, ThumbnailBlazeAdapter and PosterAdapter. The channel goes to all three,
 * the selection listener reaches only PosterAdapter, and the discovery callbacks reach only the
 * two thumbnail delegates.
 */
package tv.powr.discover.ui.channel

import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import co.cytero.core.api.model.Channel
import co.cytero.videoapp.ui.event.ChannelSelectedListener
import co.cytero.videoapp.ui.fragment.discover.InnerDiscoveryCallbacks
import tv.powr.discover.ui.channel.poster.PosterAdapter
import tv.powr.discover.ui.channel.thumbnail.ThumbnailBlazeAdapter
import tv.powr.discover.ui.channel.thumbnail.ThumbnailCyteroAdapter
import tv.powr.viewdata.VideoViewData

class ChannelAdapter(channel: Channel,
                     channelSelectedListener: ChannelSelectedListener?,
                     discoveryCallbacks: InnerDiscoveryCallbacks
) : AsyncCompositeDelegateAdapter<VideoViewData>(VideoViewData.DIFF_2,
        ThumbnailCyteroAdapter(channel, discoveryCallbacks),
        ThumbnailBlazeAdapter(channel, discoveryCallbacks),
        PosterAdapter(channel, channelSelectedListener))
