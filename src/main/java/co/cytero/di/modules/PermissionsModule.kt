/*
 * Wires runtime permission handling into Dagger. One SelfManagedCodesPermissionsRequester instance
 * is shared under two interfaces: PermissionsRequester for issuing requests and
 * PermissionsResultConsumer for delivering results. Because both sides reach the same object, a
 * result delivered through the consumer reaches the requester that asked. PermissionsService wraps
 * that requester together with a grant-state provider. The view model factory receives the same
 * pair, plus a fresh CompositeDisposable and the main scheduler.
 */
package co.cytero.di.modules

import android.content.Context

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.platform.permissions.PermissionGrantStateProvider
import co.cytero.core.platform.permissions.PermissionsService
import co.cytero.core.platform.permissions.PreGrantedCheckPermissionsService
import co.cytero.core.platform.permissions.internal.PermissionsViewModel
import co.cytero.core.platform.permissions.requester.PermissionsRequester
import co.cytero.core.platform.permissions.requester.PermissionsResultConsumer
import co.cytero.core.platform.permissions.requester.SelfManagedCodesPermissionsRequester

import dagger.Module
import dagger.Provides

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Singleton

@Module
object PermissionsModule {

    @Singleton
    @Provides
    fun providePermissionGrantStateProvider(context: Context): PermissionGrantStateProvider {
        return PermissionGrantStateProvider.Impl(context)
    }

    @Singleton
    @Provides
    fun providePermissionsRequesterImpl(): SelfManagedCodesPermissionsRequester {
        return SelfManagedCodesPermissionsRequester()
    }

    /**
     * This is an upcast of the shared instance, not a new object. It only holds while
     * SelfManagedCodesPermissionsRequester implements PermissionsRequester; otherwise the cast
     * throws when Dagger resolves it.
     */
    @Singleton
    @Provides
    fun providePermissionsRequester(requester: SelfManagedCodesPermissionsRequester) =
            requester as PermissionsRequester

    @Singleton
    @Provides
    fun providePermissionsConsumer(requester: SelfManagedCodesPermissionsRequester) =
            requester as PermissionsResultConsumer

    @Singleton
    @Provides
    fun providePermissionsService(permissionsRequester: PermissionsRequester,
                                  permissionGrantStateProvider: PermissionGrantStateProvider): PermissionsService {
        // The constructor takes the grant-state provider first and the requester second, the
        // reverse of this method's parameter order.
        return PreGrantedCheckPermissionsService(permissionGrantStateProvider,
                permissionsRequester)
    }

    /**
     * Not scoped, so every injection builds a new Factory with its own CompositeDisposable. Only
     * the requester and consumer inside it are shared.
     */
    @Provides
    fun providePermissionsViewModelFactory(permissionsRequester: PermissionsRequester,
                                           permissionsResultConsumer: PermissionsResultConsumer,
                                           schedulers: SchedulersSet): PermissionsViewModel.Factory {
        return PermissionsViewModel.Factory(
                permissionsRequester,
                permissionsResultConsumer,
                CompositeDisposable(),
                schedulers.main
        )
    }
}
