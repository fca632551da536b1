package co.cytero.core.platform.permissions

import io.reactivex.Single

interface PermissionsService {

    fun isGranted(permissions: Set<String>): Boolean

    /**
     * Asks for the permissions not granted yet and emits one result per requested permission.
     */
    fun request(permissions: Set<String>): Single<Set<PermissionResult>>
}
