/*
 * Renders poster-style search results as a thumbnail, a downloaded badge and a lock icon. The
 * title is never shown as text and is only used as the row's accessibility description. A full
 * bind sets all four fields. A payload bind treats each payload of the same type as the previous
 * item and updates only the fields that changed. Each bind also replaces the click listener with
 * one that captures the current item.
 */
package tv.powr.search.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import tv.powr.viewdata.VideoViewData
import tv.powr.viewdata.VideoViewData.PosterViewData

class SearchPosterAdapter(
    private val onItemClick: (PosterViewData) -> Unit
): DelegateAdapter.BaseListItemDelegateAdapter<PosterViewData, VideoViewData, SearchPosterAdapter.ViewHolder>() {
    override fun getLayoutRes(): Int = R.layout.list_item_search_movie_type

    override fun isMatchingType(item: Any) = item is PosterViewData

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view, onItemClick)

    class ViewHolder(
        view: View,
        private val onItemClick: (PosterViewData) -> Unit
    ): BaseViewHolder<PosterViewData>(view) {
        private val thumbnailView: CyteroImageView = view.find(R.id.thumbnail)
        private val downloadedBadge: View = view.find(R.id.downloadedBadge)
        // There is no title view, since bindTitle sets only the content description.
        private val lockIcon: View = view.find(R.id.lock_icon)


        override fun bind(item: PosterViewData) {
            // The listener is set again here because the lambda captures this item.
            itemView.setOnClickListener { onItemClick(item) }

            bindTitle(item)
            bindThumbnail(item)
            bindDownloadBadge(item)
            bindLockIcon(item)
        }

        @Suppress("LongMethod") // DiffUtils.
        override fun bind(item: PosterViewData, payloads: List<Any>) {
            itemView.setOnClickListener { onItemClick(item) }
            payloads
                .mapNotNull { it as? PosterViewData }
                .forEach { prev ->
                    if (item.isDownloaded != prev.isDownloaded) bindDownloadBadge(item)
                    if (item.title != prev.title) bindTitle(item)
                    if (item.thumbnail != prev.thumbnail) bindThumbnail(item)
                    if (item.isLockIconVisible != prev.isLockIconVisible) bindLockIcon(item)
                }
        }

        override fun unbind() {
            // Clears the listener so a recycled row does not report its old item.
            itemView.setOnClickListener(null)
        }

        private fun bindTitle(item: PosterViewData) {
            // Gives screen readers the title, because the layout shows no title text.
            itemView.contentDescription = item.title
        }

        private fun bindDownloadBadge(item: PosterViewData) {
            downloadedBadge.setVisible(item.isDownloaded)
        }

        private fun bindLockIcon(item: PosterViewData) {
            lockIcon.setVisible(item.isLockIconVisible)
        }

        private fun bindThumbnail(item: PosterViewData) {
            thumbnailView.showThumbnail(item.thumbnail)
        }
    }
}
