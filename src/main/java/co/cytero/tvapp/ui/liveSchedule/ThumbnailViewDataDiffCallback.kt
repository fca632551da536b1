/*
 * Adapts ThumbnailViewData's Diff helper to Leanback's DiffCallback so that Leanback adapters can
 * compare thumbnail items. Each override passes both items unchanged to the matching Diff function
 * and returns its result.
 */
package co.cytero.tvapp.ui.liveSchedule

import androidx.leanback.widget.DiffCallback
import tv.powr.core.ui.adapters.ThumbnailViewData

object ThumbnailViewDataDiffCallback : DiffCallback<ThumbnailViewData>() {
    override fun areItemsTheSame(oldItem: ThumbnailViewData, newItem: ThumbnailViewData): Boolean {
        return ThumbnailViewData.Diff.areItemsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: ThumbnailViewData, newItem: ThumbnailViewData): Boolean {
        return ThumbnailViewData.Diff.areContentsTheSame(oldItem, newItem)
    }

    override fun getChangePayload(oldItem: ThumbnailViewData, newItem: ThumbnailViewData): Any? {
        return ThumbnailViewData.Diff.getChangePayload(oldItem, newItem)
    }
}
