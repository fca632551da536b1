/*
 * Binds the search network service and the filters repository as singletons, each built from
 * inputs supplied elsewhere in the graph.
 */
package co.cytero.di.modules.app

import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.api.SearchApi
import co.cytero.core.data.network.service.SearchApiService
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.search.FiltersRepository

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object SearchModule {

    /**
     * The service wraps the SearchApi with the shared CommonPipelines and the MicrositeProvider,
     * in that constructor order.
     */
    @Singleton
    @Provides
    fun provideSearchApiService(
        api: SearchApi,
        pipelines: CommonPipelines,
        micrositeProvider: MicrositeProvider
    ): SearchApiService =
        SearchApiService.Impl(api, pipelines, micrositeProvider)


    /**
     * FiltersRepository gets string resources and the consumer provider and is created once per
     * component.
     */
    @Singleton
    @Provides
    fun provideFiltersRepository(
        stringResources: StringResources,
        consumerProvider: ConsumerProvider
    ): FiltersRepository =
        FiltersRepository.Impl(stringResources, consumerProvider)
}
