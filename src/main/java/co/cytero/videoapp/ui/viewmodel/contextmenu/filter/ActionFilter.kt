/*
 * Declares a predicate that decides whether a context menu item is enabled.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.filter

import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem

interface ActionFilter {
    fun isEnabled(item: ContextItem): Boolean
}
