/*
 * Turns a UI-side EPG model and a timeline stream into an EpgSource, rebuilding the categorised
 * listing whenever either input changes and reporting every upstream error as a network error.
 */
package co.cytero.videoapp.ui.fragment.epg

import co.cytero.core.data.epg.EpgConverter
import co.cytero.core.data.epg.EpgSource
import co.cytero.core.data.epg.TimelineProvider
import co.cytero.videoapp.ui.adapter.epg.channels.EpgModel
import io.reactivex.Observable

class PresentedEpgSource(
    epgConverter: EpgConverter,
    epgModel: Observable<EpgModel>,
    timeline: Observable<ArrayList<Long>>,
    error: Observable<Throwable>
) : EpgSource {

    /**
     * combineLatest emits nothing until both the model and the timeline have emitted once.
     */
    override val epg: Observable<EpgSource.Epg> = Observable.combineLatest(epgModel, timeline) { model, ts ->
        val epg = epgConverter.convertToCategories(model.categories, model.channels, model.showAllChannels)
        EpgSource.Epg(TimelineProvider.Timeline(ts), epg, model.hideChannelNumbers)
    }

    override val error: Observable<EpgSource.Error> =
        error.map { EpgSource.Error.Network }

}
