/*
 * Dagger module that supplies the paywall's external subscription API and funnel provider by
 * adapting app-side types to them. The subscription API is built from the subscription repository,
 * the list mapper included from PayWallSubscriptionMappersModule, and the scheduler set. The
 * funnel provider wraps the funnel read from the global DataProvider consumer.
 */
package co.cytero.di.modules.paywall

import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.patterns.Mapper
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.Subscription
import co.cytero.di.dependencies.paywall.services.FunnelProviderImpl
import co.cytero.di.dependencies.paywall.services.SubscriptionApiImpl
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.paywall.expose.dependencies.network.ExternalSubscriptionApi
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto
import co.cytero.videoapp.paywall.expose.dependencies.services.ExternalFunnelProvider
import dagger.Module
import dagger.Provides

@Module(includes = [PayWallSubscriptionMappersModule::class])
object PayWallDependenciesModule {

    @Provides
    fun provideSubscriptionApi(
        subscriptionsRepo: ISubscriptionRepository,
        subscriptionsMapper: Mapper<List<Subscription>, List<SubscriptionDto>>,
        schedulers: SchedulersSet,
    ): ExternalSubscriptionApi = SubscriptionApiImpl(
        subscriptionsRepo = subscriptionsRepo,
        subscriptionsMapper = subscriptionsMapper,
        schedulers = schedulers,
    )

    /**
     * Unscoped, so the funnel is read again at each injection. It throws IllegalStateException
     * while the consumer's funnel is null, so this provider must only be resolved after the funnel
     * is set.
     */
    @Provides
    fun provideFunnelService(): ExternalFunnelProvider =
        FunnelProviderImpl(
            funnel = DataProvider.getInstance().consumer.funnel ?: throw IllegalStateException("Funnel should be initialized")
        )
}
