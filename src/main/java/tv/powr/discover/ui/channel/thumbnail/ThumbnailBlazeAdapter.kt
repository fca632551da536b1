/*
 * Supplies the delegate list with a layout and view holder for thumbnails carrying metadata. Both
 * click handlers drop the clicked item and report this adapter's channel and the tapped position
 * to the discovery callbacks.
 */
package tv.powr.discover.ui.channel.thumbnail

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.patterns.DelegateAdapter
import co.cytero.core.api.model.Channel
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.discover.InnerDiscoveryCallbacks
import co.cytero.videoapp.util.AppSettings

import tv.powr.viewdata.VideoViewData

/**
 * Handles thumbnails that carry metadata. ThumbnailCyteroAdapter takes the ones without it, so
 * each item matches exactly one of the two adapters.
 */
class ThumbnailBlazeAdapter(
    private val channel: Channel,
    private val discoveryCallbacks: InnerDiscoveryCallbacks
) :
    DelegateAdapter.BaseListItemDelegateAdapter<VideoViewData.ThumbnailViewData, VideoViewData, ThumbnailCyteroViewHolder>() {

    /**
     * Read once when the adapter is built, so a later settings change reaches only adapters
     * created afterwards.
     */
    private val showVideoInfo = AppSettings.isVideoInfoEnabled()
    private val layoutRes = R.layout.item_video_thumb_blaze

    override fun isMatchingType(item: Any) =
        item is VideoViewData.ThumbnailViewData && item.metadata != null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        // The view holder subclasses ThumbnailCyteroViewHolder, which satisfies the adapter's
        // declared holder type, and showVideoInfo is passed as the flag that shows or hides its
        // context menu button.
        return ThumbnailBlazeViewHolder(view,
            { _, position ->
                discoveryCallbacks.sendChannelSelected(
                    channel,
                    position
                )
            },
            { _, position ->
                discoveryCallbacks.onMoreActionsClicked(
                    channel,
                    position
                )
            },
            showVideoInfo)
    }
}
