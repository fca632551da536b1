/*
 * Lists the objects a my-library feature component reads from its host; AppComponent extends this
 * interface, so Dagger implements every method from the app graph, and BaseComponentFactory can
 * pass the app component as these dependencies.
 */
package co.cytero.di.dependencies

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.network.CommonPipelines
import retrofit2.Retrofit
import tv.powr.downloads.data.repository.DownloadRepository

/**
 * Everything the my-library screens take from their host component.
 */
interface MyLibraryDependencies {
    fun provideRetrofit(): Retrofit

    fun provideMicrositeProvider(): MicrositeProvider

    /**
     * In the app graph this is NetworkModule's single CommonPipelines.Impl.
     */
    fun provideCommonPipelines(): CommonPipelines

    fun provideDataRepository(): IDataRepository

    fun provideCacheRepository(): ICacheRepository

    fun provideSchedulersSet(): SchedulersSet

    fun provideScreenAnalytics(): ScreenAnalytics

    fun provideSessionTypeSource(): SessionTypeSource

    fun provideDownloadRepository(): DownloadRepository
}
