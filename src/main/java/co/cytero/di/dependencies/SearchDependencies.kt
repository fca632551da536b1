/*
 * Lists what a search feature component reads from its host; AppComponent implements it, and the
 * four methods it shares with MyLibraryDependencies, such as provideDataRepository, resolve to one
 * implementation that returns the same binding to both features.
 */
package co.cytero.di.dependencies

import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.data.network.service.SearchApiService
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.search.FiltersRepository
import co.cytero.core.data.video.LockIconEnabledSource
import co.cytero.tvapp.core.data.platform.VoiceInputEnabledProvider
import tv.powr.downloads.data.repository.DownloadRepository

/**
 * Everything the search screens take from their host component.
 */
interface SearchDependencies {
    fun provideScreenAnalytics(): ScreenAnalytics

    fun provideDataRepository(): IDataRepository

    fun provideSchedulersSet(): SchedulersSet

    fun provideFiltersRepository(): FiltersRepository

    fun provideTimeProvider(): TimeProvider

    fun provideTimeDateFormatter(): TimeDateFormatter

    fun provideLockIconEnabledSource(): LockIconEnabledSource

    fun provideDownloadRepository(): DownloadRepository

    fun provideSearchApi(): SearchApiService

    /**
     * The provider type comes from the tvapp package, yet AppComponent, which also serves mobile
     * screens, must bind it for the graph to compile.
     */
    fun provideVoiceInputEnabledProvider(): VoiceInputEnabledProvider
}
