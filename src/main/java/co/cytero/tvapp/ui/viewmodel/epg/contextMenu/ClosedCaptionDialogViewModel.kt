/*
 * Maps the caption settings emitted by the service into display items and relays each list to
 * observers of closedCaptions. It also sends a picked item's caption type back to the service. The
 * subscription made in init is added to the delegated context through plusAssign, so it lives as
 * long as that context.
 */
package co.cytero.tvapp.ui.viewmodel.epg.contextMenu

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.ui.viewmodel.playback.settings.captions.CaptionSettingViewData

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel

class ClosedCaptionDialogViewModel(
    context: ViewModel = BaseViewModel(),
    resources: StringResources,
    private val service: CaptionsSettingService,
    schedulers: SchedulersSet
) : ViewModel by context {

    /**
     * A PublishSubject does not replay, so a subscriber to closedCaptions receives only the lists
     * emitted after it subscribes.
     */
    private val _closedCaptions: PublishSubject<List<CaptionSettingViewData>> = PublishSubject.create()

    val closedCaptions: Observable<List<CaptionSettingViewData>> = _closedCaptions

    init {
        // distinctUntilChanged drops a settings list equal to the previous one before mapping, and
        // observeOn makes onNext run on the main scheduler.
        plusAssign(
            subscribeNoErrors(
                service.settings
                    .distinctUntilChanged()
                    .map { closeCaptions -> closeCaptions.map { CaptionSettingViewData.create(it, resources) } }
                    .observeOn(schedulers.main)
            ) {
                _closedCaptions.onNext(it)
            }
        )
    }

    /**
     * Only the caption type is passed on, and closedCaptions reflects the new choice only when
     * service.settings emits again.
     */
    fun selectClosedCaption(closedCaption: CaptionSettingViewData) {
        service.selectCaptionsType(closedCaption.closedCaption.type)
    }
}
