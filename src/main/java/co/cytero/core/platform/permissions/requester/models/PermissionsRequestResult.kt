/*
 * Outcome passed to consume, matched to its pending request by id.
 */
package co.cytero.core.platform.permissions.requester.models

import co.cytero.core.platform.permissions.PermissionResult

data class PermissionsRequestResult(
        val id: Int,
        val permissions: Set<PermissionResult>
)
