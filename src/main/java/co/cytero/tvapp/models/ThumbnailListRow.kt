/*
 * A leanback `ListRow` that also carries the `SectionViewData` it was built from. Its `DIFF`
 * callback lets diff-based adapter updates compare rows by that section data alone.
 */
package co.cytero.tvapp.models

import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import tv.powr.core.ui.adapters.SectionViewData

class ThumbnailListRow(
    headerItem: HeaderItem,
    adapter: ObjectAdapter,
    val sectionViewData: SectionViewData
) : ListRow(headerItem, adapter) {

    /**
     * Each check forwards to `SectionViewData.DIFF`. The header and the card adapter play no part,
     * so two rows with equal section data count as the same unchanged row even if their adapters
     * differ.
     */
    companion object DIFF : DiffCallback<ThumbnailListRow>() {
        override fun areItemsTheSame(oldItem: ThumbnailListRow, newItem: ThumbnailListRow): Boolean {
            return SectionViewData.DIFF.areItemsTheSame(oldItem.sectionViewData, newItem.sectionViewData)
        }

        override fun areContentsTheSame(oldItem: ThumbnailListRow, newItem: ThumbnailListRow): Boolean {
            return SectionViewData.DIFF.areContentsTheSame(oldItem.sectionViewData, newItem.sectionViewData)
        }

        override fun getChangePayload(oldItem: ThumbnailListRow, newItem: ThumbnailListRow): Any? {
            return SectionViewData.DIFF.getChangePayload(oldItem.sectionViewData, newItem.sectionViewData)
        }
    }
}
