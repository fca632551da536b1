/*
 * Drives a media library screen. The view model merges the paging states of a series source and a
 * movies source into one loading, list or error state. For each state it builds a child view model
 * in a swap holder: the list child resolves poster clicks into VideoItem values for the root
 * subjects, and the error child reloads both sources. The view inflates the screen layout into a
 * parent ViewGroup and creates each child view, and disposing the view model removes that layout
 * again.
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary

import android.view.ViewGroup
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.source.PagedSource
import co.cytero.core.data.source.State as SourceState
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ScreenConfiguration
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.SwapDisposable
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryItem
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object RootMyLibrary {

    interface ViewModel : AddDisposable, Disposable {

        val onItemSelected: Observable<VideoItem>
        val onLongClick: Observable<VideoItem>

        class Impl(
            private val view: View,
            private val factory: MyLibraryViewModelFactory,
            private val dataRepository: IDataRepository,
            private val cacheRepository: ICacheRepository,
            private val schedulers: SchedulersSet,
            private val screenAnalytics: ScreenAnalytics,
            private val onConfigurationChange: Observable<ScreenConfiguration>,
            private val isVisible: Observable<Boolean>
        ) : BaseViewModel(), ViewModel {

            // A PublishSubject replays nothing, so a subscriber sees only selections made after it
            // subscribes.
            override val onItemSelected: PublishSubject<VideoItem> = PublishSubject.create()

            override val onLongClick: PublishSubject<VideoItem> = PublishSubject.create()

            // Holds the child view model for the state on screen; each show function replaces it
            // through set with a newly built child.
            private val currentViewModel: SwapDisposable = newChildSwapDisposable()

            // Written by the state stream and read by the error stream filter, both on the main
            // scheduler; stays null until the first combined state arrives.
            private var lastState: State? = null

            // Property initializers run in declaration order before the init block below, so both
            // sources exist when init subscribes to them.
            private val seriesSource: PagedSource<VideoItem> = factory.createMyLibrarySeriesSource(this)
            private val moviesSource: PagedSource<VideoItem> = factory.createMyLibraryMoviesSource(this)

            init {
                // Ties the view's lifetime to this view model: disposing it calls view.destroy,
                // which detaches the inflated layout.
                this += Observables.doOnDispose { view.destroy() }

                // Shows the loading child at once, before either source emits.
                showLoading()

                plusAssign(
                    Observables
                        .combineLatest(seriesSource.data, moviesSource.data) { series, movies ->
                            val isSeriesData = series is SourceState.Data && series.items.isNotEmpty()
                            val isMoviesData = movies is SourceState.Data && movies.items.isNotEmpty()

                            // Stay in loading while either source has not produced a result yet
                            when {
                                // Network is chosen only when both sources failed; series Error
                                // with movies Data of 3 items skips this branch and reaches List.
                                series is SourceState.Error && movies is SourceState.Error -> State.Error(MyLibraryError.Network)
                                // An Error paired with Data that has no items falls into this
                                // branch and yields NoItemFound, not Network.
                                series !is SourceState.Empty && movies !is SourceState.Empty -> {
                                    if (isSeriesData || isMoviesData) {
                                        State.List
                                    } else {
                                        State.Error(MyLibraryError.NoItemFound)
                                    }
                                }
                                else -> State.Loading
                            }
                        }
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { state ->
                            lastState = state
                            // Exhaustive over the sealed State, so a new State subclass must get a
                            // branch here.
                            when (state) {
                                is State.Loading -> showLoading()
                                is State.Error -> showError(state.reason)
                                is State.List -> showList()
                            }
                        }
                )

                // This only fires once both error streams have emitted, and again on each later
                // error from either, unless the list is showing. It shows the error view directly, outside the
                // distinctUntilChanged state stream above.
                plusAssign(
                    Observables
                        .combineLatest(seriesSource.error, moviesSource.error)
                        .observeOn(schedulers.main)
                        .filter { lastState !is State.List }
                        .subscribeNoErrors {
                            // Does not update lastState, and distinctUntilChanged does not apply
                            // here, so each later error builds a fresh error child even when one
                            // is already shown.
                            showError(MyLibraryError.Network)
                        }
                )

                // Only real orientation flips reach the view, because other configuration changes
                // map to the same boolean; in landscape the action bar is made visible.
                plusAssign(
                    onConfigurationChange
                        .map { it.orientation == ScreenConfiguration.Orientation.Landscape }
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors(view::updateActionBarVisibility)
                )

                // Records the screen view on the first true and on each later false-to-true
                // change, but not on repeated true values.
                plusAssign(isVisible
                    .distinctUntilChanged()
                    .filterTrue()
                    .subscribeNoErrors { screenAnalytics.trackScreen(Screen.MyLibrary) }
                )
            }

            // Each call builds a new list child sharing both sources; switchMap drops a pending
            // lookup when a newer click arrives.
            private fun showList() {
                currentViewModel.set {
                    factory.createMyLibrary(view.createMyLibrary(), seriesSource, moviesSource).also {

                        it.plusAssign(
                            it.onItemSelected
                                .switchMap(::getVideoItem)
                                .observeOn(schedulers.main)
                                .subscribeNoErrors(onItemSelected::onNext)
                        )

                        // This chain has no observeOn, so onLongClick emits on whichever thread
                        // the lookup finishes on.
                        it.plusAssign(
                            it.onLongClick
                                .switchMap(::getVideoItem)
                                .subscribeNoErrors(onLongClick::onNext)
                        )
                    }
                }
            }

            // Reload restarts both sources; their new states flow back through the combined state
            // stream in init.
            private fun showError(reason: MyLibraryError) {
                currentViewModel.set {
                    factory.createError(view.createErrorView(), reason).apply {
                        plusAssign(reload.subscribeNoErrors {
                            seriesSource.reload()
                            moviesSource.reload()
                        })
                    }
                }
            }

            // The loading child gets the progress view found inside the inflated layout.
            private fun showLoading() {
                currentViewModel.set {
                    factory.createLoading(view.createLoadingView())
                }
            }

            // Resolves a poster to a VideoItem: a null id gives an empty result, a cache hit
            // returns the cached item, and otherwise the item is fetched as a movie or series by
            // type. An Unknown type also gives an empty result, so that click emits nothing.
            private fun getVideoItem(poster: MyLibraryItem.Poster): Observable<VideoItem> {
                val id = poster.id ?: return Observable.empty()
                val item = cacheRepository.getItemByUid(id)
                return if (item != null) {
                    Observable.just(item)
                } else {
                    when (poster.type) {
                        MyLibraryItem.Poster.ContentType.Movie -> dataRepository.getMovie(id).toObservable()
                        MyLibraryItem.Poster.ContentType.Series -> dataRepository.getSeries(id).toObservable()
                        MyLibraryItem.Poster.ContentType.Unknown -> Observable.empty()
                    }
                }
            }
        }

        /**
         * Used with distinctUntilChanged, which relies on equals: data class Error compares by
         * reason, and the object states are singletons.
         */
        sealed class State {
            data class Error(val reason: MyLibraryError) : State()
            object List : State()
            object Loading : State()
        }

        /**
         * The reason passed to the error child: Network when both sources failed, NoItemFound when
         * neither source has items.
         */
        sealed class MyLibraryError {
            object Network : MyLibraryError()
            object NoItemFound : MyLibraryError()
        }
    }

    interface View {

        fun updateActionBarVisibility(landscape: Boolean)

        fun destroy()

        fun createErrorView(): ErrorMyLibrary.View

        fun createLoadingView(): LoadingMyLibrary.View

        fun createMyLibrary(): MyLibrary.View

        /**
         * Inflates view_my_library and adds it to root on construction; the error and list views
         * receive root, and the loading view receives the progress view inside it.
         */
        class Impl(private val root: ViewGroup) : View {

            private val container: android.view.View = root.inflate(R.layout.view_my_library)
            private val actionBar: android.view.View = container.find(R.id.action_bar)

            init {
                root.addView(container)
            }

            override fun createErrorView(): ErrorMyLibrary.View = ErrorMyLibrary.View.Impl(root)

            override fun createMyLibrary(): MyLibrary.View = MyLibrary.View.Impl(root)

            override fun createLoadingView(): LoadingMyLibrary.View = LoadingMyLibrary.View.Impl(root.find(R.id.progress_view))

            override fun updateActionBarVisibility(landscape: Boolean) {
                actionBar.setVisible(landscape)
            }

            /**
             * Removes only the container added in init; views the children attached are not
             * touched here.
             */
            override fun destroy() {
                root.removeView(container)
            }
        }
    }

}
