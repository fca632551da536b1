/*
 * Builds the PayWallInteractor from four dependencies and passes them to
 * PayWallInteractorModule.INSTANCE.provideInteractor. The dependencies are a subscription
 * repository, a perks service, a purchase service and an external funnel provider. The repository
 * has the same type that the repository factory in this document returns. get resolves the
 * providers in a fixed order on each call: repository, perks, purchase, funnel. The factory holds
 * no result, so one shared interactor needs a scope around it.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.domain.model;

import co.cytero.videoapp.paywall.domain.interactor.PayWallInteractor;
import co.cytero.videoapp.paywall.domain.repositories.PayWallSubscriptionRepository;
import co.cytero.videoapp.paywall.domain.services.PerksService;
import co.cytero.videoapp.paywall.expose.dependencies.services.ExternalFunnelProvider;
import co.cytero.videoapp.services.purchase.PurchaseService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PayWallInteractorModule_ProvideInteractorFactory implements Factory<PayWallInteractor> {
    private final Provider<PayWallSubscriptionRepository> subscriptionRepositoryProvider;

    private final Provider<PerksService> perksServiceProvider;

    private final Provider<PurchaseService> purchaseServiceProvider;

    /**
     * Despite the name, this field holds a Provider of ExternalFunnelProvider, so
     * funnelProvider.get() returns the ExternalFunnelProvider itself.
     */
    private final Provider<ExternalFunnelProvider> funnelProvider;

    public PayWallInteractorModule_ProvideInteractorFactory(Provider<PayWallSubscriptionRepository> subscriptionRepositoryProvider, Provider<PerksService> perksServiceProvider, Provider<PurchaseService> purchaseServiceProvider, Provider<ExternalFunnelProvider> funnelProvider) {
        this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
        this.perksServiceProvider = perksServiceProvider;
        this.purchaseServiceProvider = purchaseServiceProvider;
        this.funnelProvider = funnelProvider;
    }

    @Override
    public PayWallInteractor get() {
        // Arguments are evaluated left to right, so a failure while getting the repository stops
        // the later services from being requested at all.
        return provideInteractor(subscriptionRepositoryProvider.get(), perksServiceProvider.get(), purchaseServiceProvider.get(), funnelProvider.get());
    }

    public static PayWallInteractorModule_ProvideInteractorFactory create(Provider<PayWallSubscriptionRepository> subscriptionRepositoryProvider, Provider<PerksService> perksServiceProvider, Provider<PurchaseService> purchaseServiceProvider, Provider<ExternalFunnelProvider> funnelProvider) {
        return new PayWallInteractorModule_ProvideInteractorFactory(subscriptionRepositoryProvider, perksServiceProvider, purchaseServiceProvider, funnelProvider);
    }

    public static PayWallInteractor provideInteractor(PayWallSubscriptionRepository subscriptionRepository, PerksService perksService, PurchaseService purchaseService, ExternalFunnelProvider funnel) {
        // checkNotNullFromProvides turns a null interactor from the module into an immediate
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(PayWallInteractorModule.INSTANCE.provideInteractor(subscriptionRepository, perksService, purchaseService, funnel));
    }
}
