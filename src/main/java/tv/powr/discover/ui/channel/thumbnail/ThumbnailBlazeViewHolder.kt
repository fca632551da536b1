/*
 * Extends the base thumbnail holder with group info, extra info and a live label taken from the
 * item's metadata. Both the full bind and the payload bind run the base binding first and then
 * their own.
 */
package tv.powr.discover.ui.channel.thumbnail

import android.view.View
import android.widget.TextView

import co.cytero.extenstions.ViewUtils
import co.cytero.videoapp.R

import tv.powr.viewdata.VideoViewData

class ThumbnailBlazeViewHolder(
    itemView: View,
    onVideoClicked: (VideoViewData.ThumbnailViewData, Int) -> Unit,
    onMoreActionsClicked: (VideoViewData.ThumbnailViewData, Int) -> Unit,
    showMoreActions: Boolean
) : ThumbnailCyteroViewHolder(itemView, onVideoClicked, onMoreActionsClicked, showMoreActions) {

    private val videoGroupInfo: TextView = ViewUtils.find(itemView, R.id.videoGroupInfo)
    private val videoExtraInfo: TextView = ViewUtils.find(itemView, R.id.videoExtraInfo)
    private val label: TextView = ViewUtils.find(itemView, R.id.label)

    override fun bind(item: VideoViewData.ThumbnailViewData) {
        super.bind(item)
        bindExtraInfo(item)
        bindGroupInfo(item)
        bindLiveVisibility(item)
    }

    /**
     * For each thumbnail payload, a metadata field is rebound only when it differs. If both sides
     * lack metadata, every comparison sees null equal to null and nothing extra is rebound.
     */
    override fun bind(item: VideoViewData.ThumbnailViewData, payloads: List<Any>) {
        super.bind(item, payloads)

        payloads.filterIsInstance<VideoViewData.ThumbnailViewData>()
            .forEach { viewData ->
                if (viewData.metadata?.groupInfo != item.metadata?.groupInfo) {
                    bindGroupInfo(item)
                }
                if (viewData.metadata?.extraInfo != item.metadata?.extraInfo) {
                    bindExtraInfo(item)
                }
                if (viewData.metadata?.isLive != item.metadata?.isLive) {
                    bindLiveVisibility(item)
                }
            }
    }

    private fun bindGroupInfo(item: VideoViewData.ThumbnailViewData) {
        videoGroupInfo.text = item.metadata?.groupInfo
        // Shown only for non-empty text, so null metadata, null text and empty text all hide it.
        ViewUtils.setVisible(videoGroupInfo, item.metadata?.groupInfo?.isNotEmpty() == true)
    }

    private fun bindExtraInfo(item: VideoViewData.ThumbnailViewData) {
        videoExtraInfo.text = item.metadata?.extraInfo
        ViewUtils.setVisible(videoExtraInfo, item.metadata?.extraInfo?.isNotEmpty() == true)
    }

    private fun bindLiveVisibility(item: VideoViewData.ThumbnailViewData) {
        // An isLive of null counts as not live, so the label shows only when metadata says true.
        // For example, a payload with isLive false and an item with true makes it visible.
        ViewUtils.setVisible(label, item.metadata?.isLive == true)
    }
}
