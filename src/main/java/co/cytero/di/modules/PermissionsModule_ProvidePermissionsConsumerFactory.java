/*
 * Exposes a PermissionsResultConsumer built from a SelfManagedCodesPermissionsRequester. get()
 * pulls the requester from its provider and hands it to the module's providePermissionsConsumer
 * through the static helper.
 */
package co.cytero.di.modules;

import co.cytero.core.platform.permissions.requester.PermissionsResultConsumer;
import co.cytero.core.platform.permissions.requester.SelfManagedCodesPermissionsRequester;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PermissionsModule_ProvidePermissionsConsumerFactory implements Factory<PermissionsResultConsumer> {
    /**
     * Kept as a Provider rather than an instance, so the requester is only looked up when get()
     * runs, not when this factory is built.
     */
    private final Provider<SelfManagedCodesPermissionsRequester> requesterProvider;

    public PermissionsModule_ProvidePermissionsConsumerFactory(Provider<SelfManagedCodesPermissionsRequester> requesterProvider) {
        this.requesterProvider = requesterProvider;
    }

    @Override // javax.inject.Provider
    public PermissionsResultConsumer get() {
        return providePermissionsConsumer(this.requesterProvider.get());
    }

    public static PermissionsModule_ProvidePermissionsConsumerFactory create(Provider<SelfManagedCodesPermissionsRequester> requesterProvider) {
        return new PermissionsModule_ProvidePermissionsConsumerFactory(requesterProvider);
    }

    public static PermissionsResultConsumer providePermissionsConsumer(SelfManagedCodesPermissionsRequester requester) {
        // Static, so a caller that already holds a requester can skip the Provider. A null result
        // from the module method throws a NullPointerException.
        return Preconditions.checkNotNullFromProvides(PermissionsModule.INSTANCE.providePermissionsConsumer(requester));
    }
}
