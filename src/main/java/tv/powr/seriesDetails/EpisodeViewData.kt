package tv.powr.seriesDetails

import androidx.recyclerview.widget.DiffUtil
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.api.model.VideoItem

/**
 * One row of a season's episode list. [extraInfo] is set only for the Blaze layout.
 */
data class EpisodeViewData(
    val uid: String,
    val thumbnail: Thumbnail?,
    val title: String,
    val isLockIconVisible: Boolean,
    val isDownloaded: Boolean,
    val extraInfo: String?,
    val videoItem: VideoItem
) {

    /**
     * Items match by uid; the old item is the change payload, so holders rebind only what changed.
     */
    companion object Diff : DiffUtil.ItemCallback<EpisodeViewData>() {
        override fun areItemsTheSame(oldItem: EpisodeViewData, newItem: EpisodeViewData): Boolean =
            oldItem.uid == newItem.uid

        override fun areContentsTheSame(oldItem: EpisodeViewData, newItem: EpisodeViewData): Boolean =
            oldItem == newItem

        override fun getChangePayload(oldItem: EpisodeViewData, newItem: EpisodeViewData): Any = oldItem
    }
}
