/*
 * Renders live-event search results with a title, thumbnail, lock icon and a date line. A full
 * bind sets every view. A payload bind compares the new item with earlier items delivered as
 * payloads and redraws only the fields that differ. In both cases the click listener is replaced,
 * so a click always reports the item bound last.
 */
package tv.powr.search.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import tv.powr.viewdata.VideoViewData
import tv.powr.viewdata.VideoViewData.LiveEventViewData
import tv.powr.viewdata.VideoViewData.LiveEventViewData.StartDate

class SearchLiveEventAdapter(
    private val onItemClick: (VideoViewData.LiveEventViewData) -> Unit
): DelegateAdapter.BaseListItemDelegateAdapter<LiveEventViewData, VideoViewData, SearchLiveEventAdapter.ViewHolder>() {
    override fun isMatchingType(item: Any): Boolean = item is LiveEventViewData

    override fun getLayoutRes(): Int = R.layout.list_item_search_live_event_type

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view, onItemClick)

    class ViewHolder(
        view: View,
        private val onItemClick: (LiveEventViewData) -> Unit
    ): BaseViewHolder<LiveEventViewData>(view) {
        private val title: TextView = view.find(R.id.item_title)
        private val thumbnailView: CyteroImageView = view.find(R.id.thumbnail)
        private val lockIcon: View = view.find(R.id.lock_icon)
        private val dateView: TextView = view.find(R.id.item_date)

        override fun bind(item: LiveEventViewData) {
            // The lambda captures this item, so the listener is set again on every bind.
            itemView.setOnClickListener { onItemClick(item) }

            bindTitle(item)
            bindThumbnail(item)
            bindLockIcon(item)
            bindDate(item)
        }

        @Suppress("LongMethod") // DiffUtils.
        override fun bind(item: LiveEventViewData, payloads: List<Any>) {
            itemView.setOnClickListener { onItemClick(item) }
            payloads
                .mapNotNull { it as? LiveEventViewData }
                .forEach { prev ->
                    if (item.title != prev.title) bindTitle(item)
                    if (item.thumbnail != prev.thumbnail) bindThumbnail(item)
                    if (item.isLockIconVisible != prev.isLockIconVisible) bindLockIcon(item)
                    if (item.date != prev.date) bindDate(item)
                }
        }

        override fun unbind() {
            // Stops a recycled row from reporting the item it showed before.
            itemView.setOnClickListener(null)
        }

        private fun bindTitle(item: LiveEventViewData) {
            title.text = item.title
        }

        private fun bindLockIcon(item: LiveEventViewData) {
            lockIcon.setVisible(item.isLockIconVisible)
        }

        private fun bindDate(item: LiveEventViewData) {
            // Live and Ended show localized strings, and any other start date shows its text
            // exactly as supplied.
            dateView.text = when(val date = item.date) {
                StartDate.Live -> itemView.context.getString(R.string.search_live_now)
                StartDate.Ended -> itemView.context.getString(R.string.search_live_ended)
                is StartDate.StatDate -> date.date
            }
        }

        private fun bindThumbnail(item: LiveEventViewData) {
            thumbnailView.showThumbnail(item.thumbnail)
        }
    }
}
