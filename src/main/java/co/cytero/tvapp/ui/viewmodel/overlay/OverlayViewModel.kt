/*
 * Passes the view's overlay stream through unchanged and ties the view's cleanup to this view
 * model's disposal.
 */
package co.cytero.tvapp.ui.viewmodel.overlay

import co.cytero.extenstions.rx2.Observables
import io.reactivex.Observable
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel

class OverlayViewModel(
    val view: Overlay.View
) : Overlay.ViewModel, ViewModel by BaseViewModel() {

    /**
     * Captured once at construction, so every caller gets the same stream instance.
     */
    private val isOverlaid: Observable<Boolean> = view.isOverlaid()

    init {
        // Release the view's listeners when this view model is disposed
        plusAssign(Observables.doOnDispose { view.destroy() })
    }

    override fun isOverlaid(): Observable<Boolean> = isOverlaid
}
