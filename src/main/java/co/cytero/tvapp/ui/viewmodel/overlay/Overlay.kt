/*
 * Contracts for a view and its view model that stream whether an overlay is currently showing.
 */
package co.cytero.tvapp.ui.viewmodel.overlay

import io.reactivex.Observable

object Overlay {

    interface ViewModel {
        fun isOverlaid(): Observable<Boolean>
    }

    interface View {
        fun isOverlaid(): Observable<Boolean>

        fun destroy()
    }
}
