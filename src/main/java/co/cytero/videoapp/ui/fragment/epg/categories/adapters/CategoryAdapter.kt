/*
 * Renders category tabs as buttons in a delegate-based list. The adapter matches CategoryViewData
 * items, inflates the tab layout and gives each view holder the click callback. The holder shows
 * the title and selected state and calls back with its bound item on click. A payload bind updates
 * only the parts that change, and unbind drops the listener.
 */
package co.cytero.videoapp.ui.fragment.epg.categories.adapters

import android.view.View
import android.widget.Button

import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.find
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.epg.categories.CategoryViewData

class CategoryAdapter(private val onClicked: (CategoryViewData) -> Unit) :
        DelegateAdapter.BaseListItemDelegateAdapter<CategoryViewData, CategoryViewData, CategoryAdapter.ViewHolder>() {

    override fun getLayoutRes() = R.layout.item_category_tab

    override fun isMatchingType(item: Any) = item is CategoryViewData

    override fun createViewHolder(view: View) = ViewHolder(view, onClicked)

    class ViewHolder(view: View, private val onClicked: (CategoryViewData) -> Unit) : BaseViewHolder<CategoryViewData>(view) {
        private val category = view.find<Button>(R.id.select_tab)

        override fun bind(item: CategoryViewData) {
            category.text = item.title
            category.isSelected = item.isSelected
            category.setOnClickListener {
                onClicked(item)
            }
        }

        // Partial rebind: title and listener follow the item, selection state is refreshed from the payloads
        override fun bind(item: CategoryViewData, payloads: List<Any>) {
            category.text = item.title
            category.setOnClickListener {
                onClicked(item)
            }
            // With no CategoryViewData payload, the tab keeps its previous selection. If a payload
            // has uid 5 and the item has uid 5 and isSelected true, the tab is marked selected; a
            // payload with any other uid clears the selection.
            payloads.filterIsInstance<CategoryViewData>().forEach { payload ->
                category.isSelected = payload.uid == item.uid && item.isSelected
            }
        }

        override fun unbind() {
            super.unbind()
            category.setOnClickListener(null)
        }
    }
}
