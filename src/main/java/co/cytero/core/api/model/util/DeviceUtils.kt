package co.cytero.core.api.model.util

import android.app.AppGlobals
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

object DeviceUtils {

    /**
     * True when the device runs in the television UI mode (Android TV, leanback), as the
     * UiModeManager of the running application reports it. False before an application exists.
     */
    @JvmStatic
    fun isTV(): Boolean {
        val context: Context = AppGlobals.getInitialApplication() ?: return false
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
