/*
 * Shows titled context-menu entries as buttons with an icon and a title, and reports taps through
 * the click callback given to the adapter. The adapter passes that same callback to every view
 * holder it creates. Each holder sets its button's listener in bind and removes it in unbind.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.adapters

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.find
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem

class TitledDelegateAdapter(
    private val onClick: (TitledItem) -> Unit,
) : DelegateAdapter.BaseListItemDelegateAdapter<TitledItem, ContextItem, TitledDelegateAdapter.TitledViewHolder>() {

    private val layoutRes = R.layout.context_menu_item

    override fun getLayoutRes(): Int = layoutRes

    override fun isMatchingType(item: Any): Boolean = item is TitledItem

    override fun createViewHolder(view: View): TitledViewHolder = TitledViewHolder(view, onClick)

    class TitledViewHolder(view: View, private val onClick: (TitledItem) -> Unit) : BaseViewHolder<TitledItem>(view) {

        private val button: Button = view.find(R.id.button)

        override fun bind(item: TitledItem) {
            // The icon goes in the left drawable slot. The other three slots are set to null, so a
            // reused holder keeps no earlier drawables there.
            button.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(itemView.context, item.iconId),
                null,
                null,
                null
            )
            button.text = item.title
            // The lambda captures this item, so each bind replaces the previous item's listener.
            button.setOnClickListener { onClick(item) }
        }

        override fun unbind() {
            // Clearing the listener drops the reference to the last bound item, so taps on a
            // recycled view no longer report it.
            button.setOnClickListener(null)
        }
    }

}
