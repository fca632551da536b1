/*
 * Builds every search view model from one set of dependencies and passes screen-wide streams to
 * the view models that need them. The root receives the factory itself, which it uses to create
 * the filters, query panel and items list. Query panels come from the supplied
 * SearchQueryPanel.ViewModelFactory through delegation. Every build call asks the dependencies for
 * its collaborators again, so whether instances are shared depends on what SearchDependencies
 * returns.
 */
package co.cytero.core.ui.viewmodel.search

import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.search.FiltersRepository
import co.cytero.core.util.ScreenConfiguration
import co.cytero.di.dependencies.SearchDependencies
import io.reactivex.Observable

interface SearchViewModelFactory : SearchQueryPanel.ViewModelFactory {
    fun createSearchRoot(
        view: SearchRoot.View,
        onBackClicked: (Unit) -> Unit,
        onSearchSelectedItem: (VideoItem) -> Unit
    ): SearchRoot.ViewModel

    fun createSearchFilters(view: SearchFilters.View): SearchFilters.ViewModel

    /**
     * In SearchRoot, currentFilter is the filters panel's selectedFilter and currentQuery is the
     * query panel's query.
     */
    fun createSearchItemsList(view: SearchItemsList.View,
                              currentFilter: Observable<FiltersRepository.Filter>,
                              currentQuery: Observable<String>
    ): SearchItemsList.ViewModel

    /**
     * Kotlin delegation forwards createSearchQueryPanel to searchQueryPanelFactory. The other
     * three build methods are implemented here.
     */
    class Impl(
        private val dependencies: SearchDependencies,
        private val onConfigurationChange: Observable<ScreenConfiguration>,
        private val screenVisibility: Observable<Boolean>,
        searchQueryPanelFactory: SearchQueryPanel.ViewModelFactory
    ) : SearchViewModelFactory, SearchQueryPanel.ViewModelFactory by searchQueryPanelFactory {

        /**
         * Passes this factory, not the delegate, so the root builds its children through these
         * overrides and the delegated query-panel method.
         */
        override fun createSearchRoot(view: SearchRoot.View,
                                      onBackClicked: (Unit) -> Unit,
                                      onSearchSelectedItem: (VideoItem) -> Unit
        ): SearchRoot.ViewModel = SearchRoot.ViewModel.Impl(
            view, onBackClicked, onSearchSelectedItem, this, screenVisibility,
            dependencies.provideScreenAnalytics(),
            dependencies.provideDataRepository(),
            dependencies.provideSchedulersSet()
        )

        override fun createSearchFilters(view: SearchFilters.View): SearchFilters.ViewModel
            = SearchFilters.ViewModel.Impl(
                view,
                dependencies.provideFiltersRepository(),
                dependencies.provideSchedulersSet()
            )

        /**
         * onConfigurationChange goes only to the items list, and screenVisibility only to the
         * root.
         */
        override fun createSearchItemsList(
            view: SearchItemsList.View,
            currentFilter: Observable<FiltersRepository.Filter>,
            currentQuery: Observable<String>
        ): SearchItemsList.ViewModel {
            return SearchItemsList.ViewModel.Impl(
                view,
                dependencies.provideSchedulersSet(),
                onConfigurationChange,
                currentFilter,
                currentQuery,
                dependencies.provideTimeProvider(),
                dependencies.provideTimeDateFormatter(),
                dependencies.provideLockIconEnabledSource(),
                dependencies.provideDownloadRepository(),
                dependencies.provideSearchApi()
            )
        }
    }
}
