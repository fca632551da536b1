/*
 * Binds one video thumbnail: the title as HTML, the image, the lock and downloaded badges, and
 * click handlers for the whole item and its context menu. A full bind sets everything. A payload
 * bind resets the listeners and redraws only the fields that changed, and unbind clears the
 * listeners. The touch area of the context menu is set up once, at construction.
 */
package tv.powr.discover.ui.channel.thumbnail

import android.view.View
import android.widget.TextView

import co.cytero.extenstions.ViewUtils
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.util.ViewUtil
import co.cytero.videoapp.ui.view.CyteroImageView

import tv.powr.viewdata.VideoViewData

open class ThumbnailCyteroViewHolder(
    itemView: View,
    private val onVideoClicked: (VideoViewData.ThumbnailViewData, Int) -> Unit,
    private val onMoreActionsClicked: (VideoViewData.ThumbnailViewData, Int) -> Unit,
    private val showMoreActions: Boolean
) : BaseViewHolder<VideoViewData.ThumbnailViewData>(itemView) {

    private val thumbnail: CyteroImageView = itemView.findViewById(R.id.thumbnail)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val lockIcon: View = itemView.findViewById(R.id.lockIcon)
    private val contextMenu: View = itemView.findViewById(R.id.context_menu)
    private val downloadedIcon: View = itemView.findViewById(R.id.downloadedBadge)

    override fun bind(item: VideoViewData.ThumbnailViewData) {
        // Listeners capture the bound item but read bindingAdapterPosition at click time, so the
        // reported position follows moves made after binding.
        itemView.setOnClickListener {
            onVideoClicked.invoke(
                item,
                bindingAdapterPosition
            )
        }
        contextMenu.setOnClickListener {
            onMoreActionsClicked.invoke(
                item,
                bindingAdapterPosition
            )
        }
        // This visibility is fixed per holder by the constructor flag, and the payload bind never
        // touches it.
        ViewUtils.setVisible(contextMenu, showMoreActions)
        bindTitle(item)
        bindThumbnail(item)
        bindLockIcon(item)
        bindDownloadedBadge(item)
    }

    override fun bind(item: VideoViewData.ThumbnailViewData, payloads: List<Any>) {
        // Only fields whose value differs from a payload are rebound. Click listeners are set
        // again so they pass the current item.
        itemView.setOnClickListener { onVideoClicked.invoke(item, bindingAdapterPosition) }
        contextMenu.setOnClickListener { onMoreActionsClicked.invoke(item, bindingAdapterPosition) }
        // Payloads of other types are skipped, so with no ThumbnailViewData payload only the
        // listeners change.
        payloads.filterIsInstance<VideoViewData.ThumbnailViewData>()
            .forEach { viewData ->
                if (viewData.title != item.title) {
                    bindTitle(item)
                }
                if (viewData.thumbnail != item.thumbnail) {
                    bindThumbnail(item)
                }
                if (viewData.isLockIconVisible != item.isLockIconVisible) {
                    bindLockIcon(item)
                }
                if (viewData.isDownloaded != item.isDownloaded) {
                    bindDownloadedBadge(item)
                }
            }
    }

    override fun unbind() {
        // Dropping the listeners keeps a recycled holder from calling back with the item it last
        // showed.
        itemView.setOnClickListener(null)
        contextMenu.setOnClickListener(null)
    }

    private fun bindTitle(item: VideoViewData.ThumbnailViewData) {
        ViewUtil.showHtmlText(title, item.title)
        // The content description uses the raw title string, while the visible text goes through
        // HTML rendering.
        contextMenu.contentDescription =
            contextMenu.resources.getString(R.string.hint_context_menu, item.title)
    }

    private fun bindThumbnail(item: VideoViewData.ThumbnailViewData) {
        thumbnail.showThumbnail(item.thumbnail)
    }

    private fun bindLockIcon(item: VideoViewData.ThumbnailViewData) {
        ViewUtils.setVisible(lockIcon, item.isLockIconVisible)
    }

    private fun bindDownloadedBadge(item: VideoViewData.ThumbnailViewData) {
        ViewUtils.setVisible(downloadedIcon, item.isDownloaded)
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so placing this
     * block last means contextMenu has already been found before the touch area is set.
     */
    init {
        setupTouchDelegate()
    }

    // Enlarges the tappable area of the context menu button within the item view.
    private fun setupTouchDelegate() {
        val size =
            itemView.resources.getDimensionPixelSize(R.dimen.context_menu_touch_area)
        // Any previous delegate is cleared first, and the same dimension is then applied to all
        // four sides.
        itemView.touchDelegate = null
        ViewUtils.setTouchArea(itemView, contextMenu, size, size, size, size)
    }
}
