/*
 * Dagger module providing mappers from core Subscription models to paywall SubscriptionDto
 * entities, for a single item and for a list.
 */
package co.cytero.di.modules.paywall

import co.cytero.common.patterns.Mapper
import co.cytero.core.api.model.Subscription
import co.cytero.di.dependencies.paywall.services.mappers.SubscriptionMapper
import co.cytero.di.dependencies.paywall.services.mappers.SubscriptionsMapper
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto
import dagger.Module
import dagger.Provides

@Module
object PayWallSubscriptionMappersModule {

    @Provides
    fun provideSubscriptionMapper(): Mapper<Subscription, SubscriptionDto> {
        return SubscriptionMapper()
    }

    /**
     * The list mapper receives the single-item mapper provided above, so both bindings have to
     * stay registered together in this module.
     */
    @Provides
    fun provideSubscriptionsMapper(
        subscriptionMapper: Mapper<Subscription, SubscriptionDto>,
    ): Mapper<List<Subscription>, List<SubscriptionDto>> {
        return SubscriptionsMapper(subscriptionMapper = subscriptionMapper)
    }
}
