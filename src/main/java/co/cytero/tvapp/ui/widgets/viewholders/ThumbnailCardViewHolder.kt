/*
 * Shows a video's title and cover image in a card, and on unbind clears the cover's Glide request
 * so a recycled holder does not later receive a stale image.
 */
package co.cytero.tvapp.ui.widgets.viewholders

import android.view.View
import android.widget.TextView
import co.cytero.tvapp.ui.widgets.viewholders.viewdata.VideoViewData
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import com.bumptech.glide.Glide

class ThumbnailCardViewHolder(root: View): BaseViewHolder<VideoViewData>(root) {
    private val cover:  CyteroImageView  = root.findViewById(R.id.thumbnail)
    private val title: TextView = root.findViewById(R.id.title)

    override fun bind(item: VideoViewData) {
        title.text = item.title
        cover.showThumbnail(item.cover)
    }

     override fun unbind() {
         Glide.with(cover).clear(cover)
     }
}
