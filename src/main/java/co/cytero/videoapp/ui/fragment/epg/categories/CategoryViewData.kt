package co.cytero.videoapp.ui.fragment.epg.categories

import androidx.recyclerview.widget.DiffUtil
import co.cytero.core.data.epg.entities.Category

/**
 * Equality over all three fields decides whether the view model pushes a new list.
 */
data class CategoryViewData(
    val uid: String,
    val title: String,
    val isSelected: Boolean
)

/**
 * A category tab as the categories view shows it.
 */
fun Category.toViewData(isSelected: Boolean) = CategoryViewData(uid, title, isSelected)

/**
 * Tabs are the same item when their uid matches; a changed tab is rebound with the new data as
 * its payload, which CategoryAdapter reads to refresh the title, click target and selection.
 */
val diffUtil = object : DiffUtil.ItemCallback<CategoryViewData>() {
    override fun areItemsTheSame(oldItem: CategoryViewData, newItem: CategoryViewData) = oldItem.uid == newItem.uid

    override fun areContentsTheSame(oldItem: CategoryViewData, newItem: CategoryViewData) = oldItem == newItem

    override fun getChangePayload(oldItem: CategoryViewData, newItem: CategoryViewData): Any = newItem
}
