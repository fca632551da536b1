/*
 * Sets a Header's title on the cell's title view; the view is looked up once when the holder is
 * built, so each later bind only replaces the text.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.view.View
import android.widget.TextView

import co.cytero.extenstions.find
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData.Header
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R

/**
 * A category title cell of the fullscreen channel strip.
 */
internal class HeaderFullscreenViewHolder(view: View) : BaseViewHolder<Header>(view) {

    private val title: TextView = view.find(R.id.title)

    override fun bind(item: Header) {
        title.text = item.title
    }
}
