/*
 * Builds the search screen from a filters panel, a query panel and a results list, all made
 * through the factory and disposed with the root view model. The selected filter and the query
 * stream into the items list. A movie, series or video selection fetches its full item from the
 * data repository and passes it to onSearchSelectedItem. Those fetches drive one shared progress
 * subject, which is debounced before it reaches the view. While the screen is visible, the filter
 * choice is also reported as an analytics screen.
 */
package co.cytero.core.ui.viewmodel.search

import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.search.FiltersRepository
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

object SearchRoot {

    interface View {
        val onBackClicked: Observable<Unit>

        fun createSearchFiltersView(): SearchFilters.View
        fun createSearchQueryView(): SearchQueryPanel.View
        fun createSearchListItemsView(): SearchItemsList.View

        fun showProgress(progress: Boolean)
    }

    interface ViewModel : Disposable {
        class Impl(
            private val view: View,
            onBackClicked: (Unit) -> Unit,
            private val onSearchSelectedItem: (VideoItem) -> Unit,
            factory: SearchViewModelFactory,
            screenVisibility: Observable<Boolean>,
            screenAnalytics: ScreenAnalytics,
            dataRepository: IDataRepository,
            private val schedulers: SchedulersSet
        ) : BaseViewModel(), ViewModel {

            /**
             * Set by handleSelection at each request's start and end. The view sees a value only
             * after 300 ms without change, so a fetch that sends true and then false within 300 ms
             * shows only false.
             */
            private val progress = BehaviorSubject.create<Boolean>()

            init {
                this += view.onBackClicked
                    .subscribeNoErrors(onBackClicked)
                // Filters and query panel are created first because the items list's constructor
                // takes their streams.
                val searchFilters = factory.createSearchFilters(view.createSearchFiltersView())
                plusAssign(searchFilters)

                val searchQueryPanel = factory.createSearchQueryPanel(view.createSearchQueryView())
                plusAssign(searchQueryPanel)

                val listView = view.createSearchListItemsView()
                val itemsList = factory.createSearchItemsList(listView,
                    searchFilters.selectedFilter,
                    searchQueryPanel.query
                )

                plusAssign(itemsList)

                // Each selection type gets its own chain, so a movie load does not queue behind a
                // series load. All three write to the same progress subject.
                plusAssign(handleSelection(itemsList.onMovieSelected, dataRepository::getMovie))
                plusAssign(handleSelection(itemsList.onSeriesSelected, dataRepository::getSeries))
                plusAssign(handleSelection(itemsList.onVideoSelected, dataRepository::getVideo))

                // Reports the selected filter's screen only while the screen is visible
                val screens = screenVisibility.distinctUntilChanged()
                    .switchMap {
                        // switchMap drops the filter subscription when visibility turns false.
                        // When the screen becomes visible again it resubscribes, the
                        // BehaviorSubject replays the current filter, and that filter is reported
                        // again.
                        if (it){
                            searchFilters.selectedFilter
                                .map { when (it) {
                                    FiltersRepository.Filter.Movies -> Screen.Search.Movies
                                    FiltersRepository.Filter.Series -> Screen.Search.Series
                                    FiltersRepository.Filter.Videos -> Screen.Search.Videos
                                    FiltersRepository.Filter.LiveEvents -> Screen.Search.LiveEvents
                                    FiltersRepository.Filter.Episodes -> Screen.Search.Episodes
                                } }
                                .distinctUntilChanged()
                        } else {
                            // Emits nothing and never completes, so nothing is tracked while
                            // hidden.
                            Observable.never<Screen.Search>()
                        }
                    }

                this += screens.subscribeNoErrors(screenAnalytics::trackScreen)

                // debounce emits on its own timer scheduler, so observeOn brings the value back to
                // main before the view is touched.
                this += progress.debounce(300, TimeUnit.MILLISECONDS).observeOn(schedulers.main)
                    .subscribeNoErrors(view::showProgress)
            }

            /**
             * concatMapMaybe loads selections one at a time in tap order, so a second tap waits
             * for the first item. Progress is set true before each request and false once its item
             * arrives on main or its request fails; a failed request is skipped.
             */
            private fun handleSelection(selectionObservable: Observable<VideoId>,
                                        getData: (String) -> Single<VideoItem>): Disposable {
                // The first observeOn makes progress.onNext(true) run on main. The second brings
                // each fetched item back to main before progress is cleared and the callback runs.
                return selectionObservable
                    .observeOn(schedulers.main)
                    .concatMapMaybe { selectedId ->
                        progress.onNext(true)
                        getData(selectedId.id)
                            .toMaybe()
                            .doOnError { progress.onNext(false) }
                            .onErrorComplete()
                    }
                    .observeOn(schedulers.main)
                    .doOnNext { progress.onNext(false) }
                    .subscribeNoErrors(onSearchSelectedItem)
            }
        }
    }
}
