/*
 * Defines what a context menu's data source offers: a stream of optional item lists, progress and
 * close events, and callbacks for dismissal and item clicks.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api

import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem
import io.reactivex.Observable
import tv.powr.koptional.Optional

interface MenuController {

    val items: Observable<Optional<List<ContextItem>>>

    fun dismissed()
    fun onItemClicked(item: ContextItem)

    val progress: Observable<Boolean>
    val close: Observable<Unit>

    data class ConfirmationDialog(
        val title: String,
        val description: String,
        val positiveButton: Button,
        val negativeButton: Button,
    ) {
        // action defaults to null, so a button can be declared with only a title.
        data class Button(
            val title: String,
            val action: (() -> Unit)? = null
        )
    }
}
