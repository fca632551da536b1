/*
 * Filter that reports every item as enabled except those of type TitledItem.ShareItem.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.filter

import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem

class DisableShareFilter : ActionFilter {
    override fun isEnabled(item: ContextItem) = item !is TitledItem.ShareItem
}
