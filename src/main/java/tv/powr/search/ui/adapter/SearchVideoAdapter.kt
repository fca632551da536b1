/*
 * Shows thumbnail-type search results as list rows. A delegate adapter claims ThumbnailViewData
 * items, supplies the row layout and creates view holders that pass taps to the callback given at
 * construction. The holder fills the row either fully or, with payloads, only for fields that
 * changed. Both paths use the same per-field bind helpers, and unbind clears the tap listener.
 */
package tv.powr.search.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter.BaseListItemDelegateAdapter
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import tv.powr.viewdata.VideoViewData
import tv.powr.viewdata.VideoViewData.ThumbnailViewData

class SearchVideoAdapter(private val onItemClick: (ThumbnailViewData) -> Unit) :
    BaseListItemDelegateAdapter<ThumbnailViewData, VideoViewData,
            SearchVideoAdapter.ViewHolder>() {

    /**
     * Only ThumbnailViewData items are claimed by this delegate; any other item type gets false.
     */
    override fun isMatchingType(item: Any) = item is ThumbnailViewData

    override fun getLayoutRes(): Int = R.layout.list_item_search_video_type

    /**
     * The holder gets the same click callback the adapter was built with, so every row reports
     * taps to one place.
     */
    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view, onItemClick)

    class ViewHolder(
        view: View,
        private val onItemClick: (ThumbnailViewData) -> Unit
    ) : BaseViewHolder<ThumbnailViewData>(view) {

        // The child views are looked up once when the holder is built and reused on every later
        // bind of a recycled row.
        private val title: TextView = view.find(R.id.item_title)
        private val thumbnailView: CyteroImageView = view.find(R.id.thumbnail)
        private val downloadedBadge: View = view.find(R.id.downloadedBadge)
        private val lockIcon: View = view.find(R.id.lock_icon)

        override fun bind(item: ThumbnailViewData) {
            with(itemView) {
                // The listener is replaced on each bind, so a tap reports the item now shown
                // rather than one from an earlier use of this recycled row.
                setOnClickListener { onItemClick(item) }
            }
            bindTitle(item)
            bindThumbnail(item)
            bindDownloadBadge(item)
            bindLockIcon(item)
        }

        // Each payload is compared with the new item, and only views whose field differs are
        // refreshed. Payloads of other types are ignored, so a list without a ThumbnailViewData
        // updates nothing, and the click listener is set again with the new item.
        override fun bind(item: ThumbnailViewData, payloads: List<Any>) {
            itemView.setOnClickListener { onItemClick(item) }
            payloads.filterIsInstance<ThumbnailViewData>().forEach { payload ->
                if (item.isDownloaded != payload.isDownloaded) {
                    bindDownloadBadge(item)
                }
                if (item.title != payload.title) {
                    bindTitle(item)
                }
                if (item.thumbnail != payload.thumbnail) {
                    bindThumbnail(item)
                }
                if (item.isLockIconVisible != payload.isLockIconVisible) {
                    bindLockIcon(item)
                }
            }
        }

        override fun unbind() {
            // Clearing the listener means a row that has been unbound no longer calls back with
            // the item it last showed.
            itemView.setOnClickListener(null)
        }

        private fun bindTitle(item: ThumbnailViewData) {
            title.text = item.title
        }

        private fun bindDownloadBadge(item: ThumbnailViewData) {
            downloadedBadge.setVisible(item.isDownloaded)
        }

        private fun bindLockIcon(item: ThumbnailViewData) {
            lockIcon.setVisible(item.isLockIconVisible)
        }

        private fun bindThumbnail(item: ThumbnailViewData) {
            // Loading and showing the image is left to CyteroImageView's showThumbnail.
            thumbnailView.showThumbnail(item.thumbnail)
        }
    }
}
