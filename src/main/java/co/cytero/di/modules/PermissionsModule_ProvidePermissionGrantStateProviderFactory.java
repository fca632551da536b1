/*
 * Supplies a PermissionGrantStateProvider for injection by passing a Context to the module's
 * providePermissionGrantStateProvider and returning what it builds.
 */
package co.cytero.di.modules;

import android.content.Context;

import co.cytero.core.platform.permissions.PermissionGrantStateProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PermissionsModule_ProvidePermissionGrantStateProviderFactory implements Factory<PermissionGrantStateProvider> {
    private final Provider<Context> contextProvider;

    public PermissionsModule_ProvidePermissionGrantStateProviderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // javax.inject.Provider
    public PermissionGrantStateProvider get() {
        // The Context is looked up again on every call, so each get() passes whatever Context the
        // provider returns at that moment into the module method.
        return providePermissionGrantStateProvider(this.contextProvider.get());
    }

    public static PermissionsModule_ProvidePermissionGrantStateProviderFactory create(Provider<Context> contextProvider) {
        return new PermissionsModule_ProvidePermissionGrantStateProviderFactory(contextProvider);
    }

    public static PermissionGrantStateProvider providePermissionGrantStateProvider(Context context) {
        // If the module method returns null, checkNotNullFromProvides throws a
        // NullPointerException instead of passing null on to the dependent.
        return Preconditions.checkNotNullFromProvides(PermissionsModule.INSTANCE.providePermissionGrantStateProvider(context));
    }
}
