/*
 * Answers a request as Granted for every permission, without involving the requester, when the
 * provider reports all of them held. Otherwise it hands the whole set, including any already-held
 * permissions, to the PermissionsRequester.
 */
package co.cytero.core.platform.permissions

import co.cytero.core.platform.permissions.requester.PermissionsRequester

import io.reactivex.Single

class PreGrantedCheckPermissionsService(
    private val permissionGrantStateProvider: PermissionGrantStateProvider,
    private val permissionsRequester: PermissionsRequester,
) : PermissionsService {

    override fun isGranted(permissions: Set<String>): Boolean = with(permissionGrantStateProvider) {
        permissions.all { isGranted(it) }
    }

    override fun request(permissions: Set<String>): Single<Set<PermissionResult>> {
        // An empty set satisfies all() trivially, so it yields an empty result set.
        if (isGranted(permissions)) {
            // fromCallable builds the results only when the Single is subscribed.
            return Single.fromCallable {
                permissions.map {
                    PermissionResult.Granted(it)
                }.toSet()
            }
        }
        return permissionsRequester.request(permissions)
    }
}
