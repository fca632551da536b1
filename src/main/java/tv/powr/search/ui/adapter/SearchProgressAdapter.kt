/*
 * Renders the loading row shown in search results with a fixed layout. It claims only
 * VideoViewData.Progress items, and its view holder binds nothing because the row shows no item
 * data.
 */
package tv.powr.search.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import tv.powr.viewdata.VideoViewData

class SearchProgressAdapter: DelegateAdapter.BaseListItemDelegateAdapter<VideoViewData.Progress, VideoViewData, SearchProgressAdapter.ProgressViewHolder>() {
    override fun getLayoutRes(): Int = R.layout.list_item_loading_row

    /**
     * The composite adapter gives this delegate only items that pass this check.
     */
    override fun isMatchingType(item: Any): Boolean = item is VideoViewData.Progress

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ProgressViewHolder(view)

    class ProgressViewHolder(view: View) : BaseViewHolder<VideoViewData.Progress>(view) {
        // Left empty on purpose, since the progress item carries nothing to display.
        override fun bind(item: VideoViewData.Progress) {
            // static
        }
    }
}
