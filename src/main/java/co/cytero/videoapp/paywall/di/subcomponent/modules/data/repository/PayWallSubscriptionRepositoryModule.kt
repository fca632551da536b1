/*
 * Wires the subscription repository and its helpers for Dagger. The repository receives the
 * external API, a storage keyed by id and a list mapper. That list mapper wraps the single-item
 * DTO mapper, which in turn wraps the trial-duration mapper. Dagger resolves this chain from the
 * parameter and return types, so the order of the methods here does not matter.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository

import co.cytero.common.patterns.Mapper
import co.cytero.common.patterns.Storage
import co.cytero.videoapp.paywall.data.repository.PayWallSubscriptionRepositoryImpl
import co.cytero.videoapp.paywall.data.repository.mappers.SubscriptionDtoMapper
import co.cytero.videoapp.paywall.data.repository.mappers.SubscriptionsDtoMapper
import co.cytero.videoapp.paywall.data.repository.mappers.TrialDurationMapper
import co.cytero.videoapp.paywall.data.storage.PayWallRuntimeStorage
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription
import co.cytero.videoapp.paywall.domain.entities.TrialDuration
import co.cytero.videoapp.paywall.domain.repositories.PayWallSubscriptionRepository
import co.cytero.videoapp.paywall.expose.dependencies.network.ExternalSubscriptionApi
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto

import dagger.Module
import dagger.Provides

@Module
internal object PayWallSubscriptionRepositoryModule {
    @Provides
    fun providePayWallRepository(
            subscriptionApi: ExternalSubscriptionApi,
            subscriptionStorage: Storage<String, SubscriptionDto>,
            subscriptionsMapper: Mapper<List<SubscriptionDto>, List<PayWallSubscription>>
    ): PayWallSubscriptionRepository = PayWallSubscriptionRepositoryImpl(
            subscriptionApi,
            subscriptionStorage,
            subscriptionsMapper
    )

    /**
     * Unscoped, so every injection of this storage gets a fresh, empty PayWallRuntimeStorage
     * rather than a shared cache.
     */
    @Provides
    fun providePayWallStorage(): Storage<String, SubscriptionDto> = PayWallRuntimeStorage()

    @Provides
    fun provideSubscriptionDtoMapper(trialDurationMapper: Mapper<SubscriptionDto, TrialDuration>):
            Mapper<SubscriptionDto, PayWallSubscription> = SubscriptionDtoMapper(trialDurationMapper)

    @Provides
    fun provideTrialDurationMapperMapper(): Mapper<SubscriptionDto, TrialDuration> = TrialDurationMapper()

    /**
     * The generic type arguments are the binding keys. Changing one here without changing the
     * matching parameter type leaves a binding unresolved, and Dagger fails at compile time.
     */
    @Provides
    fun provideSubscriptionsDtoMapper(
            subscriptionMapper: Mapper<SubscriptionDto, PayWallSubscription>
    ): Mapper<List<SubscriptionDto>, List<PayWallSubscription>> = SubscriptionsDtoMapper(subscriptionMapper)
}
