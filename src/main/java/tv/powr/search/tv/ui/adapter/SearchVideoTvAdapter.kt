/*
 * Delegate adapter that draws the ThumbnailViewData entries of a VideoViewData list as standard TV
 * cards, on the same layout used for live events. Its holder fills title, thumbnail and lock icon
 * through the TVViewHolder helpers. A full bind sets every field, a payload bind redraws only what
 * changed, and unbind clears the click listener.
 */
package tv.powr.search.tv.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.videoapp.R
import tv.powr.viewdata.VideoViewData
import tv.powr.viewdata.VideoViewData.ThumbnailViewData

class SearchVideoTvAdapter(
    private val onItemClick: (item: ThumbnailViewData) -> Unit,
) : DelegateAdapter.BaseListItemDelegateAdapter<ThumbnailViewData, VideoViewData, SearchVideoTvAdapter.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.tv_card_standard

    override fun isMatchingType(item: Any): Boolean = item is ThumbnailViewData

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view, onItemClick)

    class ViewHolder(
        view: View,
        private val onItemClick: (item: ThumbnailViewData) -> Unit
    ) : TVViewHolder<ThumbnailViewData>(view) {

        override fun bind(item: ThumbnailViewData) {
            // The click lambda captures this item, so it must be set on each bind to avoid
            // reporting a previous item on a recycled card.
            itemView.setOnClickListener { onItemClick(item) }
            bindTitle(item.title)
            bindThumbnail(item.thumbnail)
            bindLockIcon(item.isLockIconVisible)
        }

        // Payload diffing: title, thumbnail and lock icon are redrawn only when they differ from a
        // ThumbnailViewData payload. Unrelated payloads are ignored, and the click target is set
        // again with the new item.
        override fun bind(item: ThumbnailViewData, payloads: List<Any>) {
            itemView.setOnClickListener { onItemClick(item) }
            // For example, with a payload titled "A" and an item titled "B" while thumbnail and
            // lock flag match, only the title is set. Each matching payload is compared
            // separately, so a field may be set more than once.
            payloads.filterIsInstance<ThumbnailViewData>().forEach { data ->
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

        // Clearing the listener stops a recycled or detached card from calling onItemClick with
        // stale data.
        override fun unbind() {
            itemView.setOnClickListener(null)
        }
    }
}
