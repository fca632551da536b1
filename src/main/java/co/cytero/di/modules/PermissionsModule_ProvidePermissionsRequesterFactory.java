/*
 * Produces the PermissionsRequester binding from a SelfManagedCodesPermissionsRequester, mirroring
 * the consumer factory that takes the same input type. get() resolves the requester and passes it
 * to the module's providePermissionsRequester.
 */
package co.cytero.di.modules;

import co.cytero.core.platform.permissions.requester.PermissionsRequester;
import co.cytero.core.platform.permissions.requester.SelfManagedCodesPermissionsRequester;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PermissionsModule_ProvidePermissionsRequesterFactory implements Factory<PermissionsRequester> {
    private final Provider<SelfManagedCodesPermissionsRequester> requesterProvider;

    public PermissionsModule_ProvidePermissionsRequesterFactory(Provider<SelfManagedCodesPermissionsRequester> requesterProvider) {
        this.requesterProvider = requesterProvider;
    }

    @Override // javax.inject.Provider
    public PermissionsRequester get() {
        // The requester is fetched from its provider on each call. Whether callers share one
        // requester depends on how that provider is scoped, not on this class.
        return providePermissionsRequester(this.requesterProvider.get());
    }

    public static PermissionsModule_ProvidePermissionsRequesterFactory create(Provider<SelfManagedCodesPermissionsRequester> requesterProvider) {
        return new PermissionsModule_ProvidePermissionsRequesterFactory(requesterProvider);
    }

    public static PermissionsRequester providePermissionsRequester(SelfManagedCodesPermissionsRequester requester) {
        // Callable directly with a concrete requester. A null from the module method throws a
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(PermissionsModule.INSTANCE.providePermissionsRequester(requester));
    }
}
