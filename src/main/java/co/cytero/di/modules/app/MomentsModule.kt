/*
 * Provides the moments data layer: an injected MomentsApi is wrapped in MomentsApiService, which
 * backs MomentsSource.Factory. A config provider is built from consumer and application settings.
 * Installing this module also installs PlaybackModule through includes. No binding is scoped.
 */
package co.cytero.di.modules.app

import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.moments.MomentsConfigProvider
import co.cytero.core.data.moments.MomentsSource
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.api.MomentsApi
import co.cytero.core.data.network.service.MomentsApiService
import co.cytero.videoapp.util.ApplicationSettings

import dagger.Module
import dagger.Provides

@Module(includes = [PlaybackModule::class])
object MomentsModule {

    /**
     * A factory is bound instead of a source, and the factory keeps the one apiService built for
     * it.
     */
    @Provides
    fun provideMomentsSourceFactory(
            apiService: MomentsApiService
    ): MomentsSource.Factory = MomentsSource.Factory.Impl(apiService)

    /**
     * MomentsApi is not created here. Its binding has to come from another module in the same
     * component.
     */
    @Provides
    fun provideMomentsApiService(
            api: MomentsApi,
            pipelines: CommonPipelines
    ): MomentsApiService = MomentsApiService.Impl(api, pipelines)

    @Provides
    fun provideMomentConfigProvider(
            consumerProvider: ConsumerProvider,
            appSettings: ApplicationSettings
    ): MomentsConfigProvider {
        return MomentsConfigProvider.Impl(
                consumerProvider,
                appSettings
        )
    }
}
