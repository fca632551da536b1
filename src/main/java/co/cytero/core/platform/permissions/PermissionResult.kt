/*
 * Models the three outcomes of asking for a permission, each carrying the permission name so
 * results in a set can be matched back to requests.
 */
package co.cytero.core.platform.permissions

sealed class PermissionResult {

    abstract val permission: String

    data class Granted(override val permission: String) : PermissionResult()

    data class Denied(override val permission: String) : PermissionResult()

    data class RationaleRequired(override val permission: String) : PermissionResult()
}
