/*
 * Binds a thumbnail's title, image and live label, and reports long presses on the whole item to
 * the supplied callback. A full bind sets every part. A payload bind redraws only the parts whose
 * values differ from a given payload, then sets the long-click listener again so it captures the
 * current item. Unbind removes the listener.
 */
package co.cytero.tvapp.ui.widgets.viewholders

import android.view.View
import android.widget.TextView
import co.cytero.extenstions.ViewUtils
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import tv.powr.core.ui.adapters.ThumbnailViewData

class ThumbnailViewHolder(root: View, private val onLongClick: (ThumbnailViewData) -> Unit): BaseViewHolder<ThumbnailViewData>(root) {

    private val thumbnail: CyteroImageView  = root.findViewById(R.id.thumbnail)
    private val title: TextView = root.findViewById(R.id.title)
    private val label: TextView = root.findViewById(R.id.label)

    override fun bind(item: ThumbnailViewData) {
        bindTitle(item)
        bindThumbnail(item)
        bindIsLive(item)
        itemView.setOnLongClickListener {
            onLongClick(item)
            true
        }
    }

    override fun bind(item: ThumbnailViewData, payloads: List<Any>) {
        // Payloads of other types are skipped, so an empty or foreign payload list redraws nothing
        // but still refreshes the long-click listener.
        payloads.filterIsInstance<ThumbnailViewData>().forEach { thumbnailViewData ->
            if(item.isLive != thumbnailViewData.isLive) bindIsLive(item)
            if(item.thumbnail != thumbnailViewData.thumbnail) bindThumbnail(item)
            if(item.title != thumbnailViewData.title) bindTitle(item)
        }
        itemView.setOnLongClickListener {
            onLongClick(item)
            true
        }

    }

    private fun bindIsLive(item: ThumbnailViewData) {
        ViewUtils.setVisible(label, item.isLive)
    }

    private fun bindThumbnail(item: ThumbnailViewData) {
        thumbnail.showThumbnail(item.thumbnail)
    }

    private fun bindTitle(item: ThumbnailViewData) {
        title.text = item.title
    }

    override fun unbind() {
        super.unbind()
        itemView.setOnLongClickListener(null)
    }
}
