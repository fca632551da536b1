/*
 * Controls whether the long-press title is shown, using fullscreen state and the current and
 * focused channels. The title starts hidden. Each change in the combined result is sent to the
 * view on the main scheduler, and teardown hides the title again.
 */
package co.cytero.tvapp.ui.viewmodel.epg.longClick

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData

import io.reactivex.Observable

class EpgLongClickTitleViewModel(
    view: EpgLongClickTitle.View,
    schedulers: SchedulersSet,
    isFullscreenSource: Observable<Boolean>,
    currentChannelSource: Observable<EpgViewData.Channel>,
    focusedChannelSource: Observable<EpgViewData.Channel>
) : BaseViewModel(), EpgLongClickTitle.ViewModel {

    init {
        // Registers a hide call with this view model's disposables, so the title is not left on
        // screen after disposal.
        plusAssign(Observables.doOnDispose { view.setLongClickTitleVisibility(false) })

        // combineLatest emits nothing until all three sources have emitted, so the title stays
        // hidden until then.
        view.setLongClickTitleVisibility(false)

        // The title is shown only outside fullscreen while the focused channel is the current one
        val isVisibleSource = Observables.combineLatest(
            isFullscreenSource,
            currentChannelSource,
            focusedChannelSource
        ) { isFullscreen, currentChannel, focusedChannel ->
            !isFullscreen && currentChannel.id == focusedChannel.id
        }
            .distinctUntilChanged().observeOn(schedulers.main)

        // Because of distinctUntilChanged, moving focus between two channels that both differ from
        // the current one gives false twice, and the view is called only once.
        plusAssign(
            subscribeNoErrors(isVisibleSource) {
                view.setLongClickTitleVisibility(it)
            }
        )
    }
}
