/*
 * Turns the global list of playback qualities into labelled rows, shows them on the view, and
 * keeps the highlighted row in step with the stored selection. Once the quality list arrives, it
 * sets up three subscriptions. One restores the saved position, one writes the user's picks back
 * to the source, and one clears the previously highlighted row whenever the selected index moves.
 * All view calls are observed on the main scheduler.
 */
package co.cytero.tvapp.ui.viewmodel.quality

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.quality.GlobalQualitiesSource
import co.cytero.core.data.playback.quality.Quality
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.diff
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.takeFirst
import co.cytero.tvapp.ui.viewmodel.quality.viewdata.QualityViewData
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional

object QualitySettings {

    interface ViewModel : Disposable {

        class Impl(
            private val view: View,
            private val globalQualitiesSource: GlobalQualitiesSource,
            private val stringResources: StringResources,
            private val schedulers: SchedulersSet
        ) : ViewModel, BaseViewModel() {

            init {
                val observable: Observable<List<Quality>> =
                    globalQualitiesSource.provideQualities()
                        .takeFirst()
                        .observeOn(schedulers.main)
                // Subscriptions are built only after the list arrives, because every index below
                // refers to a position in that list.
                plusAssign(observable.subscribeNoErrors { createSubscriptions(it) })
            }

            fun createSubscriptions(qualities: List<Quality>) {
                val qualityViewData: List<QualityViewData> = qualities.map { quality ->
                    QualityViewData(
                        quality.resolution,
                        if (quality is Quality.Auto) {
                            stringResources.getString(R.string.auto)
                        } else {
                            stringResources.getString(R.string.n_p, quality.resolution)
                        }
                    )
                }
                view.showQualities(qualityViewData)

                // Maps the stored quality to its row index by matching resolution; -1 means no row
                // matches, and that value is dropped on the next line.
                val selectedPosition: Observable<Int> = globalQualitiesSource.selectedQuality
                    .takeFirst()
                    .map { selected -> qualityViewData.indexOfFirst { it.resolution == selected.resolution } }
                // Shared so that the position subscription and the merge below reuse one upstream
                // subscription to the selected quality.
                val savedPositionSelected: Observable<Int> = selectedPosition.filterTrue { it != -1 }.share()

                plusAssign(
                    savedPositionSelected
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { view.setSelectedPosition(it) }
                )

                plusAssign(
                    view.onQualitySelected.distinctUntilChanged()
                        .map {
                            // Finds the actual Quality by resolution; a pick with no matching
                            // quality is discarded and nothing is stored.
                            qualities.firstOrNull { quality -> quality.resolution == it.resolution }
                                .toOptional()
                        }.filterSome()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { globalQualitiesSource.setQuality(it) }
                )

                // Clear the previously highlighted position whenever the selection changes
                plusAssign(
                    Observable.merge(
                        savedPositionSelected,
                        view.onQualitySelected.map(qualityViewData::indexOf)
                    ).diff()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { (prev) -> view.clearAtPosition(position = prev) }
                )
            }
        }
    }

    /**
     * Implemented by the screen: it receives the row list and position commands, and emits the row
     * the user picks.
     */
    interface View {
        val onQualitySelected: Observable<QualityViewData>

        fun showQualities(qualities: List<QualityViewData>)
        fun clearAtPosition(position: Int)
        fun setSelectedPosition(position: Int)
    }
}
