/*
 * Wires the watch-later chain as singletons. WatchLaterApiService sits over the API,
 * WatchLaterSource over that service and the session type source, and WatchLaterProcessor over the
 * source and both repositories. The source and the processor each get their own child of the
 * GlobalDisposable.
 */
package co.cytero.di.modules.app

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.api.WatchLaterApi
import co.cytero.core.data.network.service.WatchLaterApiService
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.videoapp.ui.viewmodel.playback.settings.watchlater.WatchLaterProcessor

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object WatchLaterModule {

    /**
     * newChildDisposable is called inside each provider, so the source and the processor hold
     * separate child handles rather than one shared handle.
     */
    @Singleton
    @Provides
    fun provideWatchLaterSource(
        globalDisposable: GlobalDisposable,
        apiService: WatchLaterApiService,
        sessionSource: SessionTypeSource
    ): WatchLaterSource =
        WatchLaterSource.Impl(
            globalDisposable.newChildDisposable(),
            apiService,
            sessionSource
        )

    @Singleton
    @Provides
    fun provideApiService(
        api: WatchLaterApi,
        pipelines: CommonPipelines,
        micrositeProvider: MicrositeProvider
    ): WatchLaterApiService =
        WatchLaterApiService.Impl(api, pipelines, micrositeProvider)

    /**
     * Impl takes cacheRepository before dataRepository, the reverse of this function's parameters,
     * so keep that positional order when editing.
     */
    @Singleton
    @Provides
    fun provideWatchLaterProcessor(
        globalDisposable: GlobalDisposable,
        dataRepository: IDataRepository,
        cacheRepository: ICacheRepository,
        watchLaterSource: WatchLaterSource
    ): WatchLaterProcessor =
        WatchLaterProcessor.Impl(
            globalDisposable.newChildDisposable(),
            cacheRepository,
            dataRepository,
            watchLaterSource
        )
}
