/*
 * Wires the scroll-to-bottom button. Clicks pass straight through from the view, while the
 * visibility stream drives setVisibility on the main scheduler.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.scrolltobottom

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel

class ScrollToBottomViewModel(
    view: ScrollToBottom.View,
    schedulers: SchedulersSet,
    isVisible: Observable<Boolean>
) : ScrollToBottom.ViewModel, ViewModel by BaseViewModel() {

    override val clicks: Observable<Unit> = view.click

    init {
        // distinctUntilChanged skips repeated values, so the sequence true, true, false leads to
        // only two setVisibility calls.
        plusAssign(
            isVisible
                .distinctUntilChanged()
                .observeOn(schedulers.main)
                .subscribeNoErrors(view::setVisibility)
        )
    }
}
