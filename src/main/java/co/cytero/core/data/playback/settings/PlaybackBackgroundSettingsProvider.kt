/*
 * Stores the user's background-playback choice in the default shared preferences and mirrors it in
 * a BehaviorSubject, which gives subscribers the current value and every later change. The
 * effective state combines that choice with isEnable, which is false on a TV or when the app
 * setting turns background playback off.
 */
package co.cytero.core.data.playback.settings

import android.content.SharedPreferences
import co.cytero.common.utils.Prefs
import co.cytero.core.api.model.util.DeviceUtils
import co.cytero.videoapp.util.AppSettings
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Provides the methods to get the playback background settings
 */
interface PlaybackBackgroundSettingsProvider {
    fun isActive(): Boolean

    fun setBackgroundActive()
    fun setBackgroundInactive()

    fun isEnable(): Boolean

    val active: Observable<Boolean>

    class Impl : PlaybackBackgroundSettingsProvider {

        private val pref: SharedPreferences = Prefs.defaultPrefs()

        // The subject is seeded once from preferences at construction, with true as the default.
        // Only the two setters below push later values, so subscribers do not see changes written
        // to the key by other code.
        private val activeEmitter = BehaviorSubject.createDefault(pref.getBoolean(
            Prefs.Keys.BackgroundPlayback.key, true
        ))

        // isEnable is checked again on each emission. For example, a stored true while background
        // playback is turned off in the app settings emits false.
        override val active: Observable<Boolean> = activeEmitter.map { it && isEnable() }

        override fun isEnable(): Boolean {
            return AppSettings.isBackgroundPlaybackEnabled() && !DeviceUtils.isTV()
        }

        // This reads preferences directly, not the subject, so it gives the stored value even if
        // the key changed elsewhere.
        override fun isActive(): Boolean {
            return isEnable() && pref.getBoolean(Prefs.Keys.BackgroundPlayback.key, true)
        }

        override fun setBackgroundActive() {
            with(Prefs) { pref.edit { putBoolean(Prefs.Keys.BackgroundPlayback.key, true) } }
            activeEmitter.onNext(true)
        }

        override fun setBackgroundInactive() {
            with(Prefs) { pref.edit { putBoolean(Prefs.Keys.BackgroundPlayback.key, false) } }
            activeEmitter.onNext(false)
        }
    }
}
