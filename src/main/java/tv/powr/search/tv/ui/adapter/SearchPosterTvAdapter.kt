package tv.powr.search.tv.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.videoapp.R
import tv.powr.viewdata.VideoViewData
import tv.powr.viewdata.VideoViewData.PosterViewData

class SearchPosterTvAdapter(
    private val onItemClick: (item: PosterViewData) -> Unit,
) : DelegateAdapter.BaseListItemDelegateAdapter<PosterViewData, VideoViewData, SearchPosterTvAdapter.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.tv_card_poster

    /**
     * Delegates are chosen by runtime type. PosterViewData is the only type routed to the poster
     * layout.
     */
    override fun isMatchingType(item: Any): Boolean = item is PosterViewData

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view, onItemClick)

    class ViewHolder(
        view: View,
        private val onItemClick: (item: PosterViewData) -> Unit
    ) : TVViewHolder<PosterViewData>(view) {

        override fun bind(item: PosterViewData) {
            itemView.setOnClickListener { onItemClick(item) }
            bindTitle(item.title)
            bindThumbnail(item.thumbnail)
            bindLockIcon(item.isLockIconVisible)
        }

        // Only fields that differ between a PosterViewData payload and the new item are redrawn.
        // Payloads of any other type, or an empty list, leave the card untouched, and the click
        // listener is set again with the new item.
        override fun bind(item: PosterViewData, payloads: List<Any>) {
            itemView.setOnClickListener { onItemClick(item) }
            payloads.filterIsInstance<PosterViewData>().forEach { data ->
                if (item.title != data.title) {
                    bindTitle(item.title)
                }

                if (item.thumbnail != data.thumbnail) {
                    bindThumbnail(item.thumbnail)
                }

                if (item.isLockIconVisible != data.isLockIconVisible) {
                    bindLockIcon(item.isLockIconVisible)
                }
            }
        }

        // Clearing the listener keeps a recycled card from firing for the item it last showed.
        override fun unbind() {
            itemView.setOnClickListener(null)
        }
    }
}
