/*
 * Holds one titled row of thumbnails and the diff rules for lists of rows. Rows match by id and
 * count as unchanged only under data-class equality, which includes the items list.
 */
package tv.powr.core.ui.adapters

import androidx.recyclerview.widget.DiffUtil

data class SectionViewData(
    val id: Long,
    val title: String,
    val items: List<ThumbnailViewData>,
) {
    companion object DIFF : DiffUtil.ItemCallback<SectionViewData>() {
        override fun areItemsTheSame(oldItem: SectionViewData, newItem: SectionViewData): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: SectionViewData,
            newItem: SectionViewData
        ): Boolean = oldItem == newItem

        /**
         * The old row becomes the payload.
         */
        override fun getChangePayload(
            oldItem: SectionViewData,
            newItem: SectionViewData
        ): Any? = oldItem
    }
}
