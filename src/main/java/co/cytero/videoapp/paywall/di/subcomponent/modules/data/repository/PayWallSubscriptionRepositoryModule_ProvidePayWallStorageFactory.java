/*
 * Supplies the String-to-SubscriptionDto storage, which needs no inputs, by delegating to the
 * module's providePayWallStorage on every get.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.data.repository;

import co.cytero.common.patterns.Storage;
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PayWallSubscriptionRepositoryModule_ProvidePayWallStorageFactory implements Factory<Storage<String, SubscriptionDto>> {
    @Override
    public Storage<String, SubscriptionDto> get() {
        return providePayWallStorage();
    }

    public static PayWallSubscriptionRepositoryModule_ProvidePayWallStorageFactory create() {
        // The factory has no fields, so create returns one shared instance instead of allocating a
        // new one.
        return InstanceHolder.INSTANCE;
    }

    public static Storage<String, SubscriptionDto> providePayWallStorage() {
        // A null from the module fails here with NullPointerException.
        return Preconditions.checkNotNullFromProvides(PayWallSubscriptionRepositoryModule.INSTANCE.providePayWallStorage());
    }

    /**
     * The JVM creates INSTANCE only when InstanceHolder is first touched, which makes it lazy and
     * thread-safe without locking.
     */
    private static final class InstanceHolder {
        private static final PayWallSubscriptionRepositoryModule_ProvidePayWallStorageFactory INSTANCE = new PayWallSubscriptionRepositoryModule_ProvidePayWallStorageFactory();
    }
}
