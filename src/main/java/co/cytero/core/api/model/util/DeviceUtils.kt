package co.cytero.core.api.model.util

import android.app.AppGlobals
import android.content.Context
import android.content.res.Configuration

object DeviceUtils {

    /**
     * True when the device runs in the television UI mode (Android TV, leanback), as the running
     * application's configuration reports it. False before an application exists.
     */
    @JvmStatic
    fun isTV(): Boolean {
        val context: Context = AppGlobals.getInitialApplication() ?: return false
        return (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
