package co.cytero.core.api.model.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import co.cytero.videoapp.CyteroApplication

object DeviceUtils {

    /**
     * True when the device runs in the television UI mode (Android TV, leanback), as the
     * UiModeManager of the running application reports it. False before an application exists.
     */
    @JvmStatic
    fun isTV(): Boolean {
        val context: Context = CyteroApplication.getInstance() ?: return false
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
