/*
 * Provides the paywall interactor, built from the subscription repository, perks service, purchase
 * service and funnel provider. Because the repository and services modules are included,
 * installing this module alone also brings their bindings.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.domain.model

import co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository.PayWallSubscriptionRepositoryModule
import co.cytero.videoapp.paywall.di.subcomponent.modules.domain.services.PayWallServicesModule
import co.cytero.videoapp.paywall.domain.interactor.PayWallInteractor
import co.cytero.videoapp.paywall.domain.interactor.impl.PayWallInteractorImpl
import co.cytero.videoapp.paywall.domain.repositories.PayWallSubscriptionRepository
import co.cytero.videoapp.paywall.domain.services.PerksService
import co.cytero.videoapp.paywall.expose.dependencies.services.ExternalFunnelProvider
import co.cytero.videoapp.services.purchase.PurchaseService

import dagger.Module
import dagger.Provides

@Module(includes = [
    PayWallSubscriptionRepositoryModule::class,
    PayWallServicesModule::class
])
internal object PayWallInteractorModule {
    /**
     * PurchaseService and ExternalFunnelProvider are not bound here or in the repository module,
     * so the graph must supply them from elsewhere, or Dagger fails at compile time.
     */
    @Provides
    fun provideInteractor(
            subscriptionRepository: PayWallSubscriptionRepository,
            perksService: PerksService,
            purchaseService: PurchaseService,
            funnelProvider: ExternalFunnelProvider
    ): PayWallInteractor = PayWallInteractorImpl(
            subscriptionRepository,
            perksService,
            purchaseService,
            funnelProvider
    )
}
