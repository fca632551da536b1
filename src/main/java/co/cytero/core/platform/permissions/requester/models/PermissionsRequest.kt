/*
 * Pairs a generated request code with the permission names to ask for.
 */
package co.cytero.core.platform.permissions.requester.models

data class PermissionsRequest(
        val id: Int,
        val permissions: Set<String>
)
