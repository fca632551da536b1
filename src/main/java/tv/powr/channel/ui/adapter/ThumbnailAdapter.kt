/*
 * Delegate that inflates the channel details video layout for ThumbnailViewData items and maps
 * video and more-actions clicks to the channel callback.
 */
package tv.powr.channel.ui.adapter

import android.view.View
import androidx.annotation.LayoutRes
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelsVideoItemCallback
import co.cytero.videoapp.util.AppSettings
import tv.powr.discover.ui.channel.thumbnail.ThumbnailCyteroViewHolder
import tv.powr.viewdata.VideoViewData
import tv.powr.viewdata.VideoViewData.ThumbnailViewData

internal class ThumbnailAdapter(private val callbacks: ChannelsVideoItemCallback) :
    DelegateAdapter.BaseListItemDelegateAdapter<ThumbnailViewData, VideoViewData, ThumbnailCyteroViewHolder>() {

    /**
     * Read once when the adapter is built, and every holder it creates gets this value, so a later
     * change to the setting needs a new adapter.
     */
    private val showVideoInfo = AppSettings.isVideoInfoEnabled()

    @LayoutRes
    override fun getLayoutRes() = R.layout.item_channel_details_video

    /**
     * Both handlers ignore items whose videoItem is null, and the more-actions handler drops the
     * position.
     */
    override fun createViewHolder(view: View) = ThumbnailCyteroViewHolder(
        view,
        onVideoClicked = { thumbnailItem, position ->
            if (thumbnailItem.videoItem != null)
                callbacks.onChannelVideoSelected(position, thumbnailItem.videoItem)
        },
        onMoreActionsClicked = { thumbnailItem, _ ->
            if (thumbnailItem.videoItem != null)
                callbacks.onMoreActionsClicked(thumbnailItem.videoItem)
        },
        showVideoInfo
    )

    override fun isMatchingType(item: Any) = item is ThumbnailViewData
}
