/*
 * Bridges a PermissionsRequester and the UI that shows the system permission dialog. Each request
 * is turned into a Permissions with an id and an array and re-emitted on requests on the main
 * scheduler. The UI answers through sendResult with the platform's parallel arrays, which become
 * PermissionResult values passed to the PermissionsResultConsumer. The forwarding subscription
 * lives in the injected CompositeDisposable until onCleared.
 */
package co.cytero.core.platform.permissions.internal

import android.content.pm.PackageManager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.cytero.core.platform.permissions.PermissionResult
import co.cytero.core.platform.permissions.requester.PermissionsRequester
import co.cytero.core.platform.permissions.requester.PermissionsResultConsumer
import co.cytero.core.platform.permissions.requester.models.PermissionsRequestResult
import co.cytero.extenstions.rx2.plusAssign
import co.cytero.extenstions.rx2.subscribeNoErrors

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class PermissionsViewModel(
    permissionsRequester: PermissionsRequester,
    private val permissionsResultConsumer: PermissionsResultConsumer,
    private val disposables: CompositeDisposable,
    mainScheduler: Scheduler
) : ViewModel() {

    val requests: Observable<Permissions>
    /**
     * PublishSubject keeps no history, so a request emitted while nothing observes requests is not
     * replayed to a later observer.
     */
    private val requestsSubject = PublishSubject.create<Permissions>()

    init {
        requests = requestsSubject
        disposables += permissionsRequester.requests
            .map {
                Permissions(
                    it.id,
                    it.permissions.toTypedArray()
                )
            }
            .observeOn(mainScheduler)
            .subscribeNoErrors(requestsSubject::onNext)
    }

    fun sendResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResult: IntArray,
        shouldShowRationale: BooleanArray
    ) {
        // The request code is carried unchanged into the result handed to the consumer.
        val result = PermissionsRequestResult(
            requestCode,
            mapPermissions(permissions, grantResult, shouldShowRationale)
        )
        permissionsResultConsumer.consume(result)
    }

    /**
     * The three arrays are read at the same index, so grantResult and shouldShowRationale must be
     * at least as long as permissions, or an ArrayIndexOutOfBoundsException is thrown. For
     * example, [A, B] with [GRANTED, DENIED] and [false, true] gives {Granted(A),
     * RationaleRequired(B)}.
     */
    private fun mapPermissions(
        permissions: Array<String>,
        grantResult: IntArray,
        shouldShowRationale: BooleanArray
    ): Set<PermissionResult> = permissions.mapIndexed { index, permission ->
        when (grantResult[index]) {
            PackageManager.PERMISSION_GRANTED -> PermissionResult.Granted(permission)
            // A denial becomes RationaleRequired only when the platform says a rationale should be
            // shown. Any grant code other than granted or denied falls to Denied.
            PackageManager.PERMISSION_DENIED ->
                if (shouldShowRationale[index]) {
                    PermissionResult.RationaleRequired(permission)
                } else {
                    PermissionResult.Denied(permission)
                }
            else -> PermissionResult.Denied(permission)
        }
    }.toSet()

    /**
     * The Factory hands one CompositeDisposable to every view model it builds, so clearing it here
     * also ends subscriptions held by any other instance from that Factory.
     */
    override fun onCleared() = disposables.clear()

    class Permissions(val id: Int, val permissions: Array<String>)

    class Factory(
        private val permissionsRequester: PermissionsRequester,
        private val permissionsResultConsumer: PermissionsResultConsumer,
        private val disposables: CompositeDisposable,
        private val mainScheduler: Scheduler
    ) : ViewModelProvider.Factory {

        // modelClass is not consulted: a PermissionsViewModel is returned for any requested class
        // and cast to T without a check.
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PermissionsViewModel(
            permissionsRequester,
            permissionsResultConsumer,
            disposables,
            mainScheduler
        ) as T
    }
}
