/*
 * Wires the continue-watching data path: a Retrofit-generated ContinueWatchingApi is wrapped in
 * ContinueWatchingApiService, which ContinueWatchingSource then uses together with session and
 * history-progress data. Neither binding is scoped, so every injection point gets a new service
 * and a new source.
 */
package co.cytero.di.modules.app

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.continuewatching.ContinueWatchingApi
import co.cytero.core.data.continuewatching.ContinueWatchingApiService
import co.cytero.core.data.continuewatching.ContinueWatchingSource
import co.cytero.core.data.network.CommonPipelines
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository

import dagger.Module
import dagger.Provides

import retrofit2.Retrofit

@Module
internal object ContinueWatchingModule {

    /**
     * retrofit.create returns an implementation of the ContinueWatchingApi interface. Because this
     * binding is unscoped, each call creates a new service around a newly created API object.
     */
    @Provides
    fun provideContinueWatchingApiService(
            retrofit: Retrofit,
            pipelines: CommonPipelines,
            micrositeProvider: MicrositeProvider
    ): ContinueWatchingApiService = ContinueWatchingApiService.Impl(
            retrofit.create(ContinueWatchingApi::class.java),
            micrositeProvider,
            pipelines
    )

    @Provides
    fun provideContinueWatchingSource(
            globalDisposable: GlobalDisposable,
            service: ContinueWatchingApiService,
            sessionTypeSource: SessionTypeSource,
            historyRepository: IHistoryProgressRepository,
            schedulers: SchedulersSet
    ): ContinueWatchingSource {
        // Each new source receives its own newChildDisposable() from the global container. It does
        // not share one with other sources or with the context-menu router.
        return ContinueWatchingSource.Impl(
                globalDisposable.newChildDisposable(),
                service,
                sessionTypeSource,
                historyRepository,
                schedulers
        )
    }
}
