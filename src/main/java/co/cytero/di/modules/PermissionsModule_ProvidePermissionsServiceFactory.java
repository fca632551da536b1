/*
 * Assembles a PermissionsService from a PermissionsRequester and a PermissionGrantStateProvider.
 * get() resolves both providers and passes them to the module's providePermissionsService through
 * the static helper, which rejects a null result.
 */
package co.cytero.di.modules;

import co.cytero.core.platform.permissions.PermissionGrantStateProvider;
import co.cytero.core.platform.permissions.PermissionsService;
import co.cytero.core.platform.permissions.requester.PermissionsRequester;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PermissionsModule_ProvidePermissionsServiceFactory implements Factory<PermissionsService> {
    private final Provider<PermissionGrantStateProvider> permissionGrantStateProvider;
    private final Provider<PermissionsRequester> permissionsRequesterProvider;

    /**
     * Parameters come requester first, then grant-state provider, matching create() and
     * providePermissionsService. The field declaration order differs, which has no effect.
     */
    public PermissionsModule_ProvidePermissionsServiceFactory(Provider<PermissionsRequester> permissionsRequesterProvider, Provider<PermissionGrantStateProvider> permissionGrantStateProvider) {
        this.permissionsRequesterProvider = permissionsRequesterProvider;
        this.permissionGrantStateProvider = permissionGrantStateProvider;
    }

    @Override // javax.inject.Provider
    public PermissionsService get() {
        // Both dependencies are resolved on every call, requester first, then grant-state
        // provider. An exception from either provider propagates out of get() before the module
        // method runs.
        return providePermissionsService(this.permissionsRequesterProvider.get(), this.permissionGrantStateProvider.get());
    }

    public static PermissionsModule_ProvidePermissionsServiceFactory create(Provider<PermissionsRequester> permissionsRequesterProvider, Provider<PermissionGrantStateProvider> permissionGrantStateProvider) {
        return new PermissionsModule_ProvidePermissionsServiceFactory(permissionsRequesterProvider, permissionGrantStateProvider);
    }

    public static PermissionsService providePermissionsService(PermissionsRequester permissionsRequester, PermissionGrantStateProvider permissionGrantStateProvider) {
        // Static entry point for callers that already hold both dependencies. A null from the
        // module method throws a NullPointerException.
        return Preconditions.checkNotNullFromProvides(PermissionsModule.INSTANCE.providePermissionsService(permissionsRequester, permissionGrantStateProvider));
    }
}
