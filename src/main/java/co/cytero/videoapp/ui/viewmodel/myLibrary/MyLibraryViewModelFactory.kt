/*
 * Assembles the My Library screen by turning one set of injected dependencies into view models for
 * the root, loading, error, content and list states, plus the movie and series paged sources. Impl
 * builds a single API client and api service when it is constructed, and every source it creates
 * shares them. The navigation view model comes from the activity scope, and the root view model
 * gets a visibility stream derived from it. Impl must be constructed while its fragment is
 * attached, because requireActivity throws otherwise.
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary

import androidx.lifecycle.ViewModelProvider
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.myLibrary.MyLibraryApiService
import co.cytero.core.data.myLibrary.MyLibrarySource
import co.cytero.core.data.source.PagedSource
import co.cytero.core.util.FragmentHolder
import co.cytero.di.dependencies.MyLibraryDependencies
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.videoapp.api.MyLibraryApi
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryList
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import tv.powr.koptional.rxjava2.filterSome

/**
 * Builds the My Library view models and their paged sources. Impl passes itself as
 * factory, so child view models create their own children through the same factory.
 */
interface MyLibraryViewModelFactory {

    /**
     * Only the root view model gets the data and cache repositories, the analytics and the
     * isVisible stream; every other view model gets a narrower set of dependencies.
     */
    fun createRoot(view: RootMyLibrary.View): RootMyLibrary.ViewModel

    /**
     * The error value from the root view model is passed through unchanged; this view model gets
     * no dependencies.
     */
    fun createError(
        view: ErrorMyLibrary.View,
        error: RootMyLibrary.ViewModel.MyLibraryError
    ): ErrorMyLibrary.ViewModel

    fun createLoading(view: LoadingMyLibrary.View): LoadingMyLibrary.ViewModel

    /**
     * Both sources must already exist; the factory creates them only through the two source
     * methods below, each tied to the AddDisposable passed there.
     */
    fun createMyLibrary(
        view: MyLibrary.View,
        seriesSource: PagedSource<VideoItem>,
        moviesSource: PagedSource<VideoItem>
    ): MyLibrary.ViewModel

    /**
     * The movies and series sources differ only in their MyLibrarySource subclass. Both use the
     * one apiService field, so all sources from a single Impl share one MyLibraryApi client.
     */
    fun createMyLibraryMoviesSource(disposable: AddDisposable): PagedSource<VideoItem>

    fun createMyLibrarySeriesSource(disposable: AddDisposable): PagedSource<VideoItem>

    fun createList(view: MyLibraryList.View, source: PagedSource<VideoItem>): MyLibraryList.ViewModel

    class Impl(
        private val fragmentHolder: FragmentHolder,
        private val dependencies: MyLibraryDependencies,
    ) : MyLibraryViewModelFactory {

        /**
         * Created once per Impl from the provided Retrofit instance, which generates the
         * MyLibraryApi implementation.
         */
        private val api = dependencies.provideRetrofit().create(MyLibraryApi::class.java)

        private val apiService: MyLibraryApiService.Impl =
            MyLibraryApiService.Impl(api, dependencies.provideMicrositeProvider(), dependencies.provideCommonPipelines())

        /**
         * Fetched through the activity's ViewModelProvider, so every fragment of that activity
         * sees the same NavigationViewModel and its currentState.
         */
        private val navigationViewModel =
            ViewModelProvider(fragmentHolder.fragment.requireActivity()).get(NavigationViewModel::class.java)

        // Visible only while the fragment is shown and navigation is on My Library or the left menu
        private val isVisible = Observable.combineLatest(
            fragmentHolder.visibility,
            navigationViewModel.currentState.filterSome(),
            BiFunction<Boolean, NavigationState, Boolean> { visible, state ->
                visible && (state == NavigationState.MY_LIBRARY ||
                        state == NavigationState.LEFT_MENU)
            }
        )

        /**
         * isVisible emits nothing until fragmentHolder.visibility and a present navigation state
         * have each emitted once, since combineLatest waits for both and filterSome drops empty
         * states.
         */
        override fun createRoot(view: RootMyLibrary.View): RootMyLibrary.ViewModel =
            RootMyLibrary.ViewModel.Impl(
                view = view,
                factory = this,
                dataRepository = dependencies.provideDataRepository(),
                cacheRepository = dependencies.provideCacheRepository(),
                schedulers = dependencies.provideSchedulersSet(),
                screenAnalytics = dependencies.provideScreenAnalytics(),
                onConfigurationChange = fragmentHolder.onConfigurationChange,
                isVisible = isVisible,
            )

        override fun createError(
            view: ErrorMyLibrary.View,
            error: RootMyLibrary.ViewModel.MyLibraryError,
        ): ErrorMyLibrary.ViewModel =
            ErrorMyLibrary.ViewModel.Impl(
                view = view,
                error = error,
            )

        override fun createLoading(view: LoadingMyLibrary.View): LoadingMyLibrary.ViewModel =
            LoadingMyLibrary.ViewModel.Impl(view = view)

        override fun createMyLibrary(
            view: MyLibrary.View,
            seriesSource: PagedSource<VideoItem>,
            moviesSource: PagedSource<VideoItem>
        ): MyLibrary.ViewModel =
            MyLibrary.ViewModel.Impl(
                view = view,
                seriesSource = seriesSource,
                moviesSource = moviesSource,
                schedulers = dependencies.provideSchedulersSet(),
                factory = this,
                onConfigurationChange = fragmentHolder.onConfigurationChange,
            )

        override fun createMyLibraryMoviesSource(disposable: AddDisposable): PagedSource<VideoItem> =
            MyLibrarySource.Movies(
                disposable = disposable,
                sessionTypeSource = dependencies.provideSessionTypeSource(),
                myLibraryApiService = apiService
            )

        override fun createMyLibrarySeriesSource(disposable: AddDisposable): PagedSource<VideoItem> =
            MyLibrarySource.Series(
                disposable = disposable,
                sessionTypeSource = dependencies.provideSessionTypeSource(),
                myLibraryApiService = apiService
            )

        /**
         * The list reads from whichever source it is given, movies or series alike. It is the only
         * view model here that gets the download repository.
         */
        override fun createList(
            view: MyLibraryList.View,
            source: PagedSource<VideoItem>
        ): MyLibraryList.ViewModel =
            MyLibraryList.ViewModel.Impl(
                view = view,
                source = source,
                downloadRepository = dependencies.provideDownloadRepository(),
                schedulers = dependencies.provideSchedulersSet(),
            )

    }
}
