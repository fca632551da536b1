package tv.powr.discover.ui.featured

import androidx.recyclerview.widget.DiffUtil

import co.cytero.core.api.model.FeaturedVideoItem
import co.cytero.core.api.model.Thumbnail

import java.util.Date

/**
 * One page of the featured carousel.
 */
data class FeaturedViewData(
    val uid: String,
    val title: String,
    val thumbnail: Thumbnail?,
    val creationDate: Date,
    val isLockIconVisible: Boolean,
    val isDownloaded: Boolean,
    val videoItem: FeaturedVideoItem
) {

    /**
     * Pages are the same video when their uids match; any other change rebinds the page.
     */
    object Diff : DiffUtil.ItemCallback<FeaturedViewData>() {
        override fun areItemsTheSame(oldItem: FeaturedViewData, newItem: FeaturedViewData) =
            oldItem.uid == newItem.uid

        override fun areContentsTheSame(oldItem: FeaturedViewData, newItem: FeaturedViewData) =
            oldItem == newItem
    }
}
