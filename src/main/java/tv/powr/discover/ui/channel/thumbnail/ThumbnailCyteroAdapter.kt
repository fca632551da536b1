/*
 * Supplies the delegate list with the plain thumbnail layout and holder for items with no
 * metadata. Both clicks are wired to report this adapter's channel and the tapped position, never
 * the item itself.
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

class ThumbnailCyteroAdapter(
    private val channel: Channel,
    private val discoveryCallbacks: InnerDiscoveryCallbacks
) :
    DelegateAdapter.BaseListItemDelegateAdapter<VideoViewData.ThumbnailViewData, VideoViewData, ThumbnailCyteroViewHolder>() {

    /**
     * Read once per adapter instance and handed to each holder as its context-menu visibility
     * flag.
     */
    private val showVideoInfo = AppSettings.isVideoInfoEnabled()
    private val layoutRes = R.layout.item_video_thumb_cytero

    override fun isMatchingType(item: Any) =
        item is VideoViewData.ThumbnailViewData && item.metadata == null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        // Clicks arrive with the item and position, but only the position is forwarded, together
        // with the channel given to the constructor.
        return ThumbnailCyteroViewHolder(view,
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
