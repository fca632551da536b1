/*
 * Delegate adapter that shows a loading row for the Progress marker in a VideoViewData list, using
 * the tv_list_item_loading_row layout. The row carries no data of its own, so its holder binds
 * nothing.
 */
package tv.powr.search.tv.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import tv.powr.search.ui.adapter.SearchProgressAdapter
import tv.powr.viewdata.VideoViewData
import tv.powr.viewdata.VideoViewData.Progress

class SearchProgressTvAdapter :
    DelegateAdapter.BaseListItemDelegateAdapter<Progress, VideoViewData, SearchProgressAdapter.ProgressViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.tv_list_item_loading_row

    /**
     * Only Progress items are claimed, so other list entries fall to the other delegates.
     */
    override fun isMatchingType(item: Any): Boolean = item is Progress

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ProgressViewHolder(view)

    class ProgressViewHolder(view: View) : BaseViewHolder<Progress>(view) {
        override fun bind(item: Progress) {
            // Bind nothing
        }
    }
}
