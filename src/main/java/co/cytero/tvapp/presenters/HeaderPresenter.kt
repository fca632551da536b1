/*
 * Draws row headers from a custom layout, showing the row's header name in its `R.id.header` text
 * view and clearing it when the view is unbound.
 */
package co.cytero.tvapp.presenters

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import co.cytero.extenstions.inflate
import co.cytero.videoapp.R

class HeaderPresenter : RowHeaderPresenter() {

    /**
     * If `parent` is null, the inflate call yields null and the holder gets a null view.
     */
    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder = RowHeaderPresenter.ViewHolder(parent?.inflate(R.layout.row_header_layout))

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // If the item is not a `Row`, or has no header, the text is set to null and the label
        // stays blank.
        viewHolder?.view?.findViewById<TextView?>(R.id.header)?.text = (item as? Row)?.headerItem?.name
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        // Clears the label so a recycled header cannot briefly show the previous row's name.
        viewHolder?.view?.findViewById<TextView?>(R.id.header)?.text = null
    }
}
