/*
 * Produces the mapper that turns a List<SubscriptionDto> into a List<PayWallSubscription>, and
 * takes the per-item SubscriptionDto-to-PayWallSubscription mapper as its only input. Its result
 * type is the one the repository factory takes as its third input, which puts it between the
 * per-item mapper and the repository. On each get, this factory passes the per-item mapper it
 * fetched to the module's provideSubscriptionsDtoMapper.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository;

import co.cytero.common.patterns.Mapper;
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription;
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class PayWallSubscriptionRepositoryModule_ProvideSubscriptionsDtoMapperFactory implements Factory<Mapper<List<SubscriptionDto>, List<PayWallSubscription>>> {
    private final Provider<Mapper<SubscriptionDto, PayWallSubscription>> subscriptionMapperProvider;

    public PayWallSubscriptionRepositoryModule_ProvideSubscriptionsDtoMapperFactory(Provider<Mapper<SubscriptionDto, PayWallSubscription>> subscriptionMapperProvider) {
        this.subscriptionMapperProvider = subscriptionMapperProvider;
    }

    @Override
    public Mapper<List<SubscriptionDto>, List<PayWallSubscription>> get() {
        // The per-item mapper is requested freshly on each get, and this factory holds no built
        // list mapper between calls.
        return provideSubscriptionsDtoMapper(subscriptionMapperProvider.get());
    }

    public static PayWallSubscriptionRepositoryModule_ProvideSubscriptionsDtoMapperFactory create(Provider<Mapper<SubscriptionDto, PayWallSubscription>> subscriptionMapperProvider) {
        return new PayWallSubscriptionRepositoryModule_ProvideSubscriptionsDtoMapperFactory(subscriptionMapperProvider);
    }

    public static Mapper<List<SubscriptionDto>, List<PayWallSubscription>> provideSubscriptionsDtoMapper(Mapper<SubscriptionDto, PayWallSubscription> subscriptionMapper) {
        // A null from the module becomes a NullPointerException here instead of a null list mapper
        // reaching the repository.
        return Preconditions.checkNotNullFromProvides(PayWallSubscriptionRepositoryModule.INSTANCE.provideSubscriptionsDtoMapper(subscriptionMapper));
    }
}
