/*
 * Wires the series data layer: an API, a local source for episodes, a local source for seasons,
 * and a repository that combines them. No separate client is built for the API; it is the app's
 * CyteroApi instance. Episodes are stored through an adapter over the shared cache repository,
 * while seasons use their own source created with no dependencies. Each binding is a singleton, so
 * cached episodes and seasons last as long as the component.
 */
package co.cytero.di.modules

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.network.CommonPipelines
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.util.ApplicationSettings

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import tv.powr.series.api.SeriesApi
import tv.powr.series.api.SeriesRepositoryWithCache
import tv.powr.series.api.sources.EpisodesLocalDataSource
import tv.powr.series.api.sources.EpisodesLocalDataSourceCacheAdapter
import tv.powr.series.api.sources.SeasonsLocalDataSource
import tv.powr.series.api.sources.SeasonsLruLocalDataSource
import tv.powr.series.domain.SeriesRepository

@Module
object SeriesModule {

    /**
     * No separate client is built; CyteroApi is returned as SeriesApi, so it must keep
     * implementing that interface.
     */
    @Singleton
    @Provides
    fun provideSeriesApi(cyteroApi: CyteroApi): SeriesApi {
        return cyteroApi
    }

    @Singleton
    @Provides
    fun provideEpisodesLocalDataSource(cacheRepository: ICacheRepository): EpisodesLocalDataSource {
        // The adapter stores episode data in the ICacheRepository that the rest of the app also
        // injects, rather than in a store of its own.
        return EpisodesLocalDataSourceCacheAdapter(cacheRepository)
    }

    @Singleton
    @Provides
    fun provideSeasonsLocalDataSource(): SeasonsLocalDataSource {
        // Takes no dependencies. The singleton scope keeps one instance, so seasons it holds stay
        // available across repository calls.
        return SeasonsLruLocalDataSource()
    }

    @Singleton
    @Provides
    fun provideSeriesRepository(
        pipeline: CommonPipelines,
        api: SeriesApi,
        episodesLocalDataSource: EpisodesLocalDataSource,
        seasonsLocalDataSource: SeasonsLocalDataSource,
        appSettings: ApplicationSettings,
        schedulersSet: SchedulersSet
    ): SeriesRepository {
        // Only the io scheduler is taken from SchedulersSet, and only the microsite value from
        // ApplicationSettings. Both are read once, when the repository is created.
        return SeriesRepositoryWithCache(
            pipeline,
            api,
            episodesLocalDataSource,
            seasonsLocalDataSource,
            schedulersSet.io,
            appSettings.microsite
        )
    }
}
