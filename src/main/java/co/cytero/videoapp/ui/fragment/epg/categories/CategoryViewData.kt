package co.cytero.videoapp.ui.fragment.epg.categories

/**
 * Equality over all three fields decides whether the view model pushes a new list.
 */
data class CategoryViewData(
    val uid: String,
    val title: String,
    val isSelected: Boolean
)
