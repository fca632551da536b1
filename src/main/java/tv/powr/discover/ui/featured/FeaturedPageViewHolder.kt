/*
 * Binds one featured carousel page. Each bind sets click listeners for the current item and fills
 * the title as HTML, the creation date, the thumbnail and the lock and downloaded badges. The
 * adapter's lambdas receive the clicks, and unbind clears the listeners again.
 */
package tv.powr.discover.ui.featured

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView

import co.cytero.extenstions.ViewUtils
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.util.ViewUtil
import co.cytero.videoapp.ui.view.CyteroImageView

class FeaturedPageViewHolder(
    itemView: View,
    private val onVideoClicked: (FeaturedViewData) -> Unit,
    private val onContextMenuClicked: (FeaturedViewData) -> Unit
) : BaseViewHolder<FeaturedViewData>(itemView) {

    /**
     * Views are looked up once per holder and reused across binds.
     */
    private val thumbnail: CyteroImageView = itemView.findViewById(R.id.thumbnail)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val date: TextView = itemView.findViewById(R.id.date)
    private val lockIcon: View = itemView.findViewById(R.id.lockIcon)
    private val downloadedIcon: View = itemView.findViewById(R.id.downloadedBadge)
    private val contextMenu: View = itemView.findViewById(R.id.context_menu)

    override fun bind(item: FeaturedViewData) {
        // Listeners are set again on every bind, so they capture the item now shown.
        itemView.setOnClickListener { onVideoClicked(item) }
        contextMenu.setOnClickListener { onContextMenuClicked(item) }
        ViewUtil.showHtmlText(title, item.title)
        // The medium date format is read from the view's context on each bind, so it follows the
        // device's locale.
        date.text = DateFormat.getMediumDateFormat(itemView.context).format(item.creationDate)
        thumbnail.showThumbnail(item.thumbnail)
        // Both badges are set on every bind, because a recycled view may still show the previous
        // item's state.
        ViewUtils.setVisible(lockIcon, item.isLockIconVisible)
        ViewUtils.setVisible(downloadedIcon, item.isDownloaded)
    }

    /**
     * Drops the listeners so a recycled page holds no stale item.
     */
    override fun unbind() {
        itemView.setOnClickListener(null)
        contextMenu.setOnClickListener(null)
    }
}
