/*
 * Supplies a SelfManagedCodesPermissionsRequester from the module's no-argument
 * providePermissionsRequesterImpl. With no inputs the factory holds no state, so one shared
 * factory instance serves every caller.
 */
package co.cytero.di.modules;

import co.cytero.core.platform.permissions.requester.SelfManagedCodesPermissionsRequester;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PermissionsModule_ProvidePermissionsRequesterImplFactory implements Factory<SelfManagedCodesPermissionsRequester> {

    /**
     * Lazy holder idiom: the JVM creates INSTANCE the first time this class is touched, on the
     * first create() call. Class initialization makes that thread-safe without locking.
     */
    private static final class InstanceHolder {
        private static final PermissionsModule_ProvidePermissionsRequesterImplFactory INSTANCE = new PermissionsModule_ProvidePermissionsRequesterImplFactory();
    }

    @Override // javax.inject.Provider
    public SelfManagedCodesPermissionsRequester get() {
        return providePermissionsRequesterImpl();
    }

    public static PermissionsModule_ProvidePermissionsRequesterImplFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static SelfManagedCodesPermissionsRequester providePermissionsRequesterImpl() {
        return Preconditions.checkNotNullFromProvides(PermissionsModule.INSTANCE.providePermissionsRequesterImpl());
    }
}
