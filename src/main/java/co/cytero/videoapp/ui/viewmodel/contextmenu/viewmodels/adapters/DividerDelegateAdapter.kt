/*
 * Supplies the layout and view holder for divider entries in a context-menu list. A divider
 * carries no data, so binding does nothing and the layout alone draws it.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.adapters

import android.view.View
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.DividerItem

class DividerDelegateAdapter : DelegateAdapter.BaseListItemDelegateAdapter<DividerItem, ContextItem, DividerDelegateAdapter.DividerViewHolder>() {

    private val layoutRes = R.layout.context_menu_divider

    /**
     * Matching is by runtime type only, so every DividerItem is accepted whatever its contents.
     */
    override fun isMatchingType(item: Any): Boolean = item is DividerItem

    override fun getLayoutRes(): Int = layoutRes

    override fun createViewHolder(view: View): DividerViewHolder = DividerViewHolder(view)

    class DividerViewHolder(view: View) : BaseViewHolder<DividerItem>(view) {
        // Nothing to set, because the divider layout is static.
        override fun bind(item: DividerItem) = Unit
    }
}
