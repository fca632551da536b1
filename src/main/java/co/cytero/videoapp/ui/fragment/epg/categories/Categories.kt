/*
 * Defines the contract between the category tab strip and its view model: the view reports tapped
 * tabs, and the view model passes them on as titles.
 */
package co.cytero.videoapp.ui.fragment.epg.categories

import io.reactivex.Observable

object Categories {

    interface ViewModel : tv.powr.arch.ViewModel {
        val onCategorySelected: Observable<String>
    }

    interface View {
        fun setCategories(items: List<CategoryViewData>)
        fun setVisibility(isVisible: Boolean)
        fun scrollToPosition(position: Int)
        val onCategorySelected: Observable<CategoryViewData>
    }

}
