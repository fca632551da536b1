/*
 * Builds a PayWallSubscriptionRepository by taking an ExternalSubscriptionApi, a String-keyed
 * SubscriptionDto storage and a list mapper from their providers and passing them to
 * PayWallSubscriptionRepositoryModule.INSTANCE.providePayWallRepository. The get method resolves
 * the three providers in the order api, storage, mapper on every call. The factory keeps no built
 * repository, so any sharing of one instance must come from a scope or cache around it. The static
 * providePayWallRepository takes the three objects directly and skips the providers, while create
 * only wraps the given providers in a new factory.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository;

import co.cytero.common.patterns.Mapper;
import co.cytero.common.patterns.Storage;
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription;
import co.cytero.videoapp.paywall.domain.repositories.PayWallSubscriptionRepository;
import co.cytero.videoapp.paywall.expose.dependencies.network.ExternalSubscriptionApi;
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class PayWallSubscriptionRepositoryModule_ProvidePayWallRepositoryFactory implements Factory<PayWallSubscriptionRepository> {
    private final Provider<ExternalSubscriptionApi> subscriptionApiProvider;

    private final Provider<Storage<String, SubscriptionDto>> subscriptionStorageProvider;

    private final Provider<Mapper<List<SubscriptionDto>, List<PayWallSubscription>>> subscriptionsMapperProvider;

    public PayWallSubscriptionRepositoryModule_ProvidePayWallRepositoryFactory(Provider<ExternalSubscriptionApi> subscriptionApiProvider, Provider<Storage<String, SubscriptionDto>> subscriptionStorageProvider, Provider<Mapper<List<SubscriptionDto>, List<PayWallSubscription>>> subscriptionsMapperProvider) {
        this.subscriptionApiProvider = subscriptionApiProvider;
        this.subscriptionStorageProvider = subscriptionStorageProvider;
        this.subscriptionsMapperProvider = subscriptionsMapperProvider;
    }

    @Override
    public PayWallSubscriptionRepository get() {
        // The providers are queried anew on each call, and the arguments are evaluated left to
        // right, so if the api provider throws, the storage and mapper are never requested.
        return providePayWallRepository(subscriptionApiProvider.get(), subscriptionStorageProvider.get(), subscriptionsMapperProvider.get());
    }

    public static PayWallSubscriptionRepositoryModule_ProvidePayWallRepositoryFactory create(Provider<ExternalSubscriptionApi> subscriptionApiProvider, Provider<Storage<String, SubscriptionDto>> subscriptionStorageProvider, Provider<Mapper<List<SubscriptionDto>, List<PayWallSubscription>>> subscriptionsMapperProvider) {
        return new PayWallSubscriptionRepositoryModule_ProvidePayWallRepositoryFactory(subscriptionApiProvider, subscriptionStorageProvider, subscriptionsMapperProvider);
    }

    public static PayWallSubscriptionRepository providePayWallRepository(ExternalSubscriptionApi subscriptionApi, Storage<String, SubscriptionDto> subscriptionStorage, Mapper<List<SubscriptionDto>, List<PayWallSubscription>> subscriptionsMapper) {
        // checkNotNullFromProvides throws NullPointerException when the module returns null, so a
        // null repository fails here at injection rather than later at first use.
        return Preconditions.checkNotNullFromProvides(PayWallSubscriptionRepositoryModule.INSTANCE.providePayWallRepository(subscriptionApi, subscriptionStorage, subscriptionsMapper));
    }
}
