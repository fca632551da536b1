/*
 * Wraps PermissionsService with vararg and single-name overloads that build the Set the service
 * takes, so duplicate names collapse into one request.
 */
package co.cytero.core.platform.permissions

import io.reactivex.Single

fun PermissionsService.isGranted(vararg permission: String): Boolean = isGranted(permission.toSet())

fun PermissionsService.request(vararg permissions: String): Single<Set<PermissionResult>> =
        request(permissions.toSet())

fun PermissionsService.request(permission: String): Single<PermissionResult> {
    val singlePermission = setOf(permission)
    return request(singlePermission).map {
        // Any size other than one, including an empty set, throws inside map, so the returned
        // Single fails with IllegalArgumentException.
        require(it.size == 1) {
            "There are more results received than requested. Requested=$permission, received=$it."
        }

        it.first()
    }
}
