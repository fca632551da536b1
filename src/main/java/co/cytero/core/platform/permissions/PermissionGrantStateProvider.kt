/*
 * Answers whether one permission is currently held by comparing ContextCompat.checkSelfPermission
 * for the given Context against PERMISSION_GRANTED, except for the notification permission on
 * older API levels.
 */
package co.cytero.core.platform.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

interface PermissionGrantStateProvider {

    fun isGranted(permission: String): Boolean

    class Impl(private val context: Context) : PermissionGrantStateProvider {
        // Notification permission does not exist as a runtime permission before API 33
        override fun isGranted(permission: String): Boolean =
            if (permission == Manifest.permission.POST_NOTIFICATIONS &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Reported as held there, so callers treat it as already granted and never go on
                // to request it on those versions.
                true
            } else {
                ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED
            }
    }
}
