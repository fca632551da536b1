/*
 * Error-state contract: the view emits retry clicks, and the view model republishes them as retry.
 */
package co.cytero.videoapp.ui.viewmodel.mute.error

import io.reactivex.Observable

object MutedListError {

    interface ViewModel : tv.powr.arch.ViewModel {

        val retry: Observable<Unit>
    }

    interface View {

        val onRetryClicked: Observable<Unit>
    }
}
