/*
 * Error-state view model that turns the view's retry clicks into one shared stream, so concurrent
 * subscribers reuse a single click subscription.
 */
package co.cytero.videoapp.ui.viewmodel.mute.error

import io.reactivex.Observable
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel

class MutedListErrorViewModel(
        view: MutedListError.View
) : MutedListError.ViewModel, ViewModel by BaseViewModel() {

    override val retry: Observable<Unit> = view.onRetryClicked.share()
}
