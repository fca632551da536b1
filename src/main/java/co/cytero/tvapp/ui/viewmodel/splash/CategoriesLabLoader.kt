/*
 * Exposes content loading as a single-method interface whose Impl delegates to a CategoriesLab.
 */
package co.cytero.tvapp.ui.viewmodel.splash

import co.cytero.core.api.model.Content
import co.cytero.tvapp.CategoriesLab
import io.reactivex.Observable

fun interface CategoriesLabLoader {

    class Impl(private val getCategoriesLab: () -> CategoriesLab) : CategoriesLabLoader {

        /**
         * Calls the supplier on every load rather than once at construction.
         */
        override fun loadData(): Observable<List<Content>> = getCategoriesLab().loadData()
    }

    fun loadData(): Observable<List<Content>>
}
