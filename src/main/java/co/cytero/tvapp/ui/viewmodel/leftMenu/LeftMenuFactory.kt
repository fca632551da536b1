/*
 * Builds LeftMenu view models from the held FragmentHolder, so callers supply only the view and
 * the disableHeader choice.
 */
package co.cytero.tvapp.ui.viewmodel.leftMenu

import co.cytero.core.util.FragmentHolder

interface LeftMenuFactory {
    /**
     * By default the headers are disabled once they close.
     */
    fun createLeftMenu(view: LeftMenu.View, disableHeader: Boolean = true): LeftMenu.ViewModel

    class Impl(private val fragmentHolder: FragmentHolder) : LeftMenuFactory {
        override fun createLeftMenu(view: LeftMenu.View, disableHeader: Boolean): LeftMenu.ViewModel {
            return LeftMenu.ViewModel.Impl(view, fragmentHolder, disableHeader)
        }
    }
}
