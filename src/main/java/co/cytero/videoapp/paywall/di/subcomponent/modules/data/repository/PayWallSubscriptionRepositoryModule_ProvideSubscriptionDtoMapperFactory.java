/*
 * Produces the mapper from a single SubscriptionDto to a PayWallSubscription, and needs only a
 * SubscriptionDto-to-TrialDuration mapper. It sits in the middle of a chain of mapper types in
 * this package. Its input is the type the trial-duration factory yields, and its output is the
 * type the list mapper factory takes. Each get fetches the trial-duration mapper and hands it to
 * the module's provideSubscriptionDtoMapper.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository;

import co.cytero.common.patterns.Mapper;
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription;
import co.cytero.videoapp.paywall.domain.entities.TrialDuration;
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PayWallSubscriptionRepositoryModule_ProvideSubscriptionDtoMapperFactory implements Factory<Mapper<SubscriptionDto, PayWallSubscription>> {
    private final Provider<Mapper<SubscriptionDto, TrialDuration>> trialDurationMapperProvider;

    public PayWallSubscriptionRepositoryModule_ProvideSubscriptionDtoMapperFactory(Provider<Mapper<SubscriptionDto, TrialDuration>> trialDurationMapperProvider) {
        this.trialDurationMapperProvider = trialDurationMapperProvider;
    }

    @Override
    public Mapper<SubscriptionDto, PayWallSubscription> get() {
        // The provider is asked on every call and nothing is cached, so repeated gets may create
        // separate mapper objects unless a scope or cache wraps the binding.
        return provideSubscriptionDtoMapper(trialDurationMapperProvider.get());
    }

    public static PayWallSubscriptionRepositoryModule_ProvideSubscriptionDtoMapperFactory create(Provider<Mapper<SubscriptionDto, TrialDuration>> trialDurationMapperProvider) {
        return new PayWallSubscriptionRepositoryModule_ProvideSubscriptionDtoMapperFactory(trialDurationMapperProvider);
    }

    public static Mapper<SubscriptionDto, PayWallSubscription> provideSubscriptionDtoMapper(Mapper<SubscriptionDto, TrialDuration> trialDurationMapper) {
        // Guards the module result, and a null mapper throws NullPointerException at injection
        // time.
        return Preconditions.checkNotNullFromProvides(PayWallSubscriptionRepositoryModule.INSTANCE.provideSubscriptionDtoMapper(trialDurationMapper));
    }
}
