/*
 * Describes one thumbnail item for display and compares two such items for list diffing: items
 * match by id alone, their contents match only when every field is equal, and a changed item hands
 * the old item on as its payload.
 */
package tv.powr.core.ui.adapters

import androidx.recyclerview.widget.DiffUtil

import co.cytero.core.api.model.Thumbnail

data class ThumbnailViewData(
        val id: Long,
        val uid: String,
        val title: String,
        val groupInfo: String?,
        val extraInfo: String?,
        val thumbnail: Thumbnail?,
        val isLive: Boolean
) {


    companion object Diff : DiffUtil.ItemCallback<ThumbnailViewData>() {
        override fun areItemsTheSame(oldItem: ThumbnailViewData, newItem: ThumbnailViewData): Boolean =
                oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: ThumbnailViewData, newItem: ThumbnailViewData): Boolean =
                oldItem == newItem

        override fun getChangePayload(oldItem: ThumbnailViewData, newItem: ThumbnailViewData): Any? {
            return oldItem;
        }
    }
}
