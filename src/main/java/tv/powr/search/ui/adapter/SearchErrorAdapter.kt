/*
 * Renders the error row of search results with a fixed layout. It claims only VideoViewData.Error
 * items, and its view holder sets nothing because the layout shows no item data.
 */
package tv.powr.search.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import tv.powr.viewdata.VideoViewData

class SearchErrorAdapter: DelegateAdapter.BaseListItemDelegateAdapter<VideoViewData.Error, VideoViewData, SearchErrorAdapter.ErrorViewHolder>() {
    override fun getLayoutRes(): Int = R.layout.list_item_error

    /**
     * Any other item falls through to the other delegates in the composite adapter.
     */
    override fun isMatchingType(item: Any): Boolean = item is VideoViewData.Error

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ErrorViewHolder(view)

    class ErrorViewHolder(view: View) : BaseViewHolder<VideoViewData.Error>(view) {
        // Left empty because no field of the error item is shown.
        override fun bind(item: VideoViewData.Error) {
            // static
        }
    }
}
