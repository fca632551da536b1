/*
 * Binds one episode row: the title as HTML, the thumbnail, the lock and downloaded badges, and a
 * context-menu button. A full bind sets every part, while a payload bind refreshes only the parts
 * that differ from each EpisodeViewData payload. The click listeners capture the bound item, so
 * both bind paths reset them and unbind clears them. The class is open so the Blaze holder can add
 * its extra-info line.
 */
package tv.powr.seriesDetails.adapter

import android.view.View
import android.widget.TextView
import co.cytero.extenstions.ViewUtils
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.util.ViewUtil
import co.cytero.videoapp.ui.view.CyteroImageView
import tv.powr.seriesDetails.EpisodeViewData

open class EpisodeCyteroViewHolder(
    itemView: View,
    private val onVideoClicked: (EpisodeViewData) -> Unit,
    private val onMoreActionsClicked: (EpisodeViewData) -> Unit,
    private val showMoreActions: Boolean
) : BaseViewHolder<EpisodeViewData>(itemView) {

    private val thumbnail: CyteroImageView = itemView.findViewById(R.id.thumbnail)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val lockIcon: View = itemView.findViewById(R.id.lockIcon)
    private val contextMenu: View = itemView.findViewById(R.id.context_menu)
    private val downloadedIcon: View = itemView.findViewById(R.id.downloadedBadge)

    /**
     * Runs once per holder, because the enlarged context-menu touch area depends on the layout and
     * not on the bound item.
     */
    init {
        setupTouchDelegate()
    }

    override fun bind(item: EpisodeViewData) {
        itemView.setOnClickListener {
            onVideoClicked(item)
        }
        contextMenu.setOnClickListener {
            onMoreActionsClicked(item)
        }
        // showMoreActions is fixed per holder, so the payload bind never changes this visibility.
        ViewUtils.setVisible(contextMenu, showMoreActions)

        bindTitle(item)
        bindThumbnail(item)
        bindLockIcon(item)
        bindDownloadedBadge(item)
    }

    /**
     * Rebinds only the fields that differ from an EpisodeViewData payload. Other payload types are
     * ignored. The click listeners are set again so they pass the current item.
     */
    override fun bind(item: EpisodeViewData, payloads: List<Any>) {
        itemView.setOnClickListener { onVideoClicked(item) }
        contextMenu.setOnClickListener { onMoreActionsClicked(item) }
        // Each payload is compared with the same current item, so one field may be rebound more
        // than once. An empty list rebinds only the listeners.
        for (data in payloads.filterIsInstance<EpisodeViewData>()) {
            if (data.title != item.title) {
                bindTitle(item)
            }
            if (data.thumbnail != item.thumbnail) {
                bindThumbnail(item)
            }
            if (data.isLockIconVisible != item.isLockIconVisible) {
                bindLockIcon(item)
            }
            if (data.isDownloaded != item.isDownloaded) {
                bindDownloadedBadge(item)
            }
        }
    }

    override fun unbind() {
        itemView.setOnClickListener(null)
        contextMenu.setOnClickListener(null)
    }

    private fun bindTitle(item: EpisodeViewData) {
        ViewUtil.showHtmlText(title, item.title)
        // The accessibility description is built from the title, so it is refreshed whenever the
        // title is rebound.
        val hintContextMenu = contextMenu.resources.getString(R.string.hint_context_menu, item.title)
        contextMenu.contentDescription = hintContextMenu
    }

    private fun bindThumbnail(item: EpisodeViewData) {
        thumbnail.showThumbnail(item.thumbnail)
    }

    private fun bindLockIcon(item: EpisodeViewData) {
        ViewUtils.setVisible(lockIcon, item.isLockIconVisible)
    }

    private fun bindDownloadedBadge(item: EpisodeViewData) {
        ViewUtils.setVisible(downloadedIcon, item.isDownloaded)
    }

    private fun setupTouchDelegate() {
        val touchSize = itemView.resources.getDimensionPixelSize(R.dimen.context_menu_touch_area)
        // Clears any delegate already on the row, then passes the context_menu_touch_area size for
        // all four sides to ViewUtils.setTouchArea.
        itemView.touchDelegate = null
        ViewUtils.setTouchArea(itemView, contextMenu, touchSize, touchSize, touchSize, touchSize)
    }
}
