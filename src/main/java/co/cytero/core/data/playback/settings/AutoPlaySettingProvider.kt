/*
 * Stores the auto-play flag in the default shared preferences. The getter reads it on every
 * access, so a write made through setAutoPlayActive shows up on the next read.
 */
package co.cytero.core.data.playback.settings

import android.content.SharedPreferences
import co.cytero.common.utils.Prefs

interface AutoPlaySettingProvider {
    val isActive: Boolean
    fun setAutoPlayActive(active: Boolean)

    class Impl : AutoPlaySettingProvider {
        private val prefs: SharedPreferences = Prefs.defaultPrefs()

        // If the key has never been written, this returns true.
        override val isActive: Boolean
            get() = prefs.getBoolean(Prefs.Keys.AutoPlay.key, true)

        override fun setAutoPlayActive(active: Boolean) {
            with(Prefs) { prefs.edit { putBoolean(Prefs.Keys.AutoPlay.key, active) } }
        }
    }
}
