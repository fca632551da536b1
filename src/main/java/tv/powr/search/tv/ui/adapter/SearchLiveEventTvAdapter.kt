/*
 * Delegate adapter that draws the LiveEventViewData entries of a VideoViewData list as standard TV
 * cards. It claims only items whose runtime type matches and inflates tv_card_standard for them.
 * It builds holders that carry the click callback and fill the card through the TVViewHolder
 * helpers. A full bind sets every field, a payload bind redraws only changed fields, and unbind
 * clears the click listener.
 */
package tv.powr.search.tv.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.videoapp.R
import tv.powr.viewdata.VideoViewData
import tv.powr.viewdata.VideoViewData.LiveEventViewData

class SearchLiveEventTvAdapter(
    private val onItemClick: (item: LiveEventViewData) -> Unit,
) : DelegateAdapter.BaseListItemDelegateAdapter<LiveEventViewData, VideoViewData, SearchLiveEventTvAdapter.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.tv_card_standard

    override fun isMatchingType(item: Any): Boolean = item is LiveEventViewData

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view, onItemClick)

    class ViewHolder(
        view: View,
        private val onItemClick: (item: LiveEventViewData) -> Unit
    ) : TVViewHolder<LiveEventViewData>(view) {

        override fun bind(item: LiveEventViewData) {
            // The listener captures this exact item, so it is replaced on every bind; a recycled
            // view would otherwise report the item it showed before.
            itemView.setOnClickListener { onItemClick(item) }
            bindTitle(item.title)
            bindThumbnail(item.thumbnail)
            bindLockIcon(item.isLockIconVisible)
        }

        // Partial rebind: each LiveEventViewData payload is compared with the new item, and only
        // the fields that differ are redrawn. The click listener is set again with the new item.
        override fun bind(item: LiveEventViewData, payloads: List<Any>) {
            itemView.setOnClickListener { onItemClick(item) }
            payloads.filterIsInstance<LiveEventViewData>().forEach { data ->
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

        override fun unbind() {
            // Removing the listener drops the lambda holding the last bound item, so a detached
            // card no longer triggers onItemClick.
            itemView.setOnClickListener(null)
        }
    }
}
