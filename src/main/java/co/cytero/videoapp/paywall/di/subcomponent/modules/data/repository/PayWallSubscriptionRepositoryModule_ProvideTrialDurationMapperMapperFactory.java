/*
 * Supplies the SubscriptionDto-to-TrialDuration mapper without any inputs, which makes it the
 * first link of the mapper types here. The single-item mapper factory takes the type it returns.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository;

import co.cytero.common.patterns.Mapper;
import co.cytero.videoapp.paywall.domain.entities.TrialDuration;
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PayWallSubscriptionRepositoryModule_ProvideTrialDurationMapperMapperFactory implements Factory<Mapper<SubscriptionDto, TrialDuration>> {
    @Override
    public Mapper<SubscriptionDto, TrialDuration> get() {
        return provideTrialDurationMapperMapper();
    }

    public static PayWallSubscriptionRepositoryModule_ProvideTrialDurationMapperMapperFactory create() {
        // With no fields there is nothing to configure, so every create call returns the same
        // lazily built instance.
        return InstanceHolder.INSTANCE;
    }

    public static Mapper<SubscriptionDto, TrialDuration> provideTrialDurationMapperMapper() {
        // Throws NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(PayWallSubscriptionRepositoryModule.INSTANCE.provideTrialDurationMapperMapper());
    }

    private static final class InstanceHolder {
        /**
         * Built on first access to InstanceHolder, which the JVM initializes once and in a
         * thread-safe way.
         */
        private static final PayWallSubscriptionRepositoryModule_ProvideTrialDurationMapperMapperFactory INSTANCE = new PayWallSubscriptionRepositoryModule_ProvideTrialDurationMapperMapperFactory();
    }
}
