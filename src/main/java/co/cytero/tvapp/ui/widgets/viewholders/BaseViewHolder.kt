/*
 * Defines the common binding contract that the thumbnail view holders extend, with optional
 * payload rebinding and unbind cleanup.
 */
package co.cytero.tvapp.ui.widgets.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(view: View): RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)

    open fun bind(item: T, payloads: List<Any>) {}

    open fun unbind() {}
}
