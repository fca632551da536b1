/*
 * Builds a PermissionsViewModel.Factory from a PermissionsRequester, a PermissionsResultConsumer
 * and a SchedulersSet. get() resolves all three and hands them, in that order, to the module's
 * providePermissionsViewModelFactory, whose result must not be null.
 */
package co.cytero.di.modules;

import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.platform.permissions.internal.PermissionsViewModel;
import co.cytero.core.platform.permissions.requester.PermissionsRequester;
import co.cytero.core.platform.permissions.requester.PermissionsResultConsumer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PermissionsModule_ProvidePermissionsViewModelFactoryFactory implements Factory<PermissionsViewModel.Factory> {
    /**
     * Each of the three inputs is held as a Provider and resolved only inside get(), so this
     * factory can be built before those bindings are ready.
     */
    private final Provider<PermissionsRequester> permissionsRequesterProvider;
    private final Provider<PermissionsResultConsumer> permissionsResultConsumerProvider;
    private final Provider<SchedulersSet> schedulersProvider;

    public PermissionsModule_ProvidePermissionsViewModelFactoryFactory(Provider<PermissionsRequester> permissionsRequesterProvider, Provider<PermissionsResultConsumer> permissionsResultConsumerProvider, Provider<SchedulersSet> schedulersProvider) {
        this.permissionsRequesterProvider = permissionsRequesterProvider;
        this.permissionsResultConsumerProvider = permissionsResultConsumerProvider;
        this.schedulersProvider = schedulersProvider;
    }

    @Override // javax.inject.Provider
    public PermissionsViewModel.Factory get() {
        // The arguments are positional: requester, consumer, schedulers. Reordering them here or
        // in the static helper would not compile only because the three types differ.
        return providePermissionsViewModelFactory(this.permissionsRequesterProvider.get(), this.permissionsResultConsumerProvider.get(), this.schedulersProvider.get());
    }

    public static PermissionsModule_ProvidePermissionsViewModelFactoryFactory create(Provider<PermissionsRequester> permissionsRequesterProvider, Provider<PermissionsResultConsumer> permissionsResultConsumerProvider, Provider<SchedulersSet> schedulersProvider) {
        return new PermissionsModule_ProvidePermissionsViewModelFactoryFactory(permissionsRequesterProvider, permissionsResultConsumerProvider, schedulersProvider);
    }

    public static PermissionsViewModel.Factory providePermissionsViewModelFactory(PermissionsRequester permissionsRequester, PermissionsResultConsumer permissionsResultConsumer, SchedulersSet schedulers) {
        // A null returned by the module method throws a NullPointerException instead of reaching
        // the caller.
        return Preconditions.checkNotNullFromProvides(PermissionsModule.INSTANCE.providePermissionsViewModelFactory(permissionsRequester, permissionsResultConsumer, schedulers));
    }
}
