package co.cytero.videoapp.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import co.cytero.videoapp.R

object NotificationUtil {

    /**
     * When notifications are off for the app, asks the user to turn them on; the positive button
     * opens the app's notification settings. Nothing is shown when they are on.
     */
    @JvmStatic
    fun showNotificationDialog(context: Context) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.notification_dialog_title)
            .setMessage(R.string.notification_dialog_message)
            .setPositiveButton(R.string.notification_dialog_settings) { _, _ ->
                context.startActivity(notificationSettingsIntent(context))
            }
            .setNegativeButton(R.string.notification_dialog_not_now, null)
            .show()
    }

    private fun notificationSettingsIntent(context: Context): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        }
}
