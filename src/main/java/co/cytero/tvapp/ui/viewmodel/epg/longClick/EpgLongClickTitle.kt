/*
 * Contract between a disposable view model and a view that shows or hides the long-press title.
 */
package co.cytero.tvapp.ui.viewmodel.epg.longClick

import io.reactivex.disposables.Disposable

object EpgLongClickTitle {
    interface ViewModel : Disposable

    interface View {
        fun setLongClickTitleVisibility(visible: Boolean)
    }
}
