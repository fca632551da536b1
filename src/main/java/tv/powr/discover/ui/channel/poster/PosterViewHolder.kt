/*
 * Binds a poster row to its views: artwork, lock icon, downloaded badge, optional title and a
 * spoken content description. A full bind sets every part. The payload bind compares each
 * PosterViewData payload with the new item and redraws only the parts whose fields differ. The
 * click listener is installed on both paths and removed in unbind.
 */
package tv.powr.discover.ui.channel.poster

import android.view.View
import android.widget.TextView
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.extenstions.ViewUtils
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import tv.powr.viewdata.VideoViewData

class PosterViewHolder(itemView: View,
                       private val onVideoClicked: (video: VideoItem, position: Int) -> Unit)
    : BaseViewHolder<VideoViewData.PosterViewData>(itemView) {

        private val thumbnail: CyteroImageView = itemView.findViewById(R.id.thumbnail)
        private val lockIcon: View = itemView.findViewById(R.id.lockIcon)
        private val downloadedIcon: View = itemView.findViewById(R.id.downloadedBadge)
        /**
         * Nullable because findViewById returns null when the layout has no title view, in which
         * case bindTitle does nothing.
         */
        private val title: TextView? = itemView.findViewById(R.id.title)

        override fun bind(item: VideoViewData.PosterViewData) {
            bindClickListener(item)
            bindContentDescription(item)
            bindLockIcon(item)
            bindThumbnail(item)
            bindDownloadedBadge(item)
            bindTitle(item)
        }

        /**
         * Payloads of any other type are skipped. With no PosterViewData payload, only the click
         * listener is refreshed.
         */
        override fun bind(item: VideoViewData.PosterViewData, payloads: List<Any>) {
            bindClickListener(item)
            payloads
                .filterIsInstance<VideoViewData.PosterViewData>()
                .forEach {
                    // The content description includes both the title and the lock state, so it is
                    // rebuilt when either one changes.
                    if (it.title != item.title) {
                        bindContentDescription(item)
                        bindTitle(item)
                    }

                    if (it.thumbnail != item.thumbnail) {
                        bindThumbnail(item)
                    }
                    if (it.isLockIconVisible != item.isLockIconVisible) {
                        bindContentDescription(item)
                        bindLockIcon(item)
                    }
                    if (it.isDownloaded != item.isDownloaded) {
                        bindDownloadedBadge(item)
                    }
                }
        }

        override fun unbind() {
            itemView.setOnClickListener(null)
        }

        // Set on every bind, full or partial, so the listener captures the current item. unbind
        // clears it.
        private fun bindClickListener(item: VideoViewData.PosterViewData) {
            itemView.setOnClickListener {
                DPLog.i("Clicked on Movie")
                // A null videoItem makes the click only log. bindingAdapterPosition is read when
                // the click happens, not when the item is bound.
                item.videoItem?.let { video ->
                    onVideoClicked(video, bindingAdapterPosition)
                }
            }
        }

        private fun bindTitle(item: VideoViewData.PosterViewData) {
            title?.text = item.title
        }

        private fun bindContentDescription(item: VideoViewData.PosterViewData) {
            val label =
                if (item.contentType == VideoViewData.PosterViewData.ContentType.Series) "Series"
                else "Movie"
            // Example: a locked series titled "Arrow" reads "Series: Arrow, purchase subscription
            // to watch.", and an unlocked movie with the same title reads "Movie: Arrow".
            itemView.contentDescription =
                label + ": " + item.title + (if (item.isLockIconVisible)
                    ", purchase subscription to watch." else "")
        }

        private fun bindThumbnail(item: VideoViewData.PosterViewData) {
            thumbnail.showThumbnail(item.thumbnail)
        }

        private fun bindLockIcon(item: VideoViewData.PosterViewData) {
            ViewUtils.setVisible(lockIcon, item.isLockIconVisible)
        }

        private fun bindDownloadedBadge(item: VideoViewData.PosterViewData) {
            ViewUtils.setVisible(downloadedIcon, item.isDownloaded)
        }
    }
