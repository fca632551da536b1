package co.cytero.common.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager

import co.cytero.videoapp.CyteroApplication

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Utility object for shared preferences
 *
 * ## Usage
 * To set or edit multiple variables
 * ```
 * defaultPrefs().edit {
 *      putBoolean(Prefs.Keys.AutoPlay.name, true)
 *      putBoolean(Prefs.Keys.BackgroundPlayback.name, false)
 * }
 * ```
 * or just set one variable directly
 * ```
 * Prefs.set(Prefs.Keys.AutoPlay, true)
 * ```
 * To retrieve preferences for a key
 * ```
 * Prefs.getString(..)
 *  or
 * Prefs.get<String>(.., defValue = "")
 *
 * ```
 *  Removing a preference
 *  ```
 *  Prefs.remove(Prefs.Keys.AutoPlay)
 *  ```
 *  Defining a preference key is done in [Keys]
 */
object Prefs {

    /**
     * Values are stored under the constant's name, not key, so renaming a constant loses its
     * stored value.
     */
    enum class Keys(val key: String) {
        MomentsEnabled("MomentsEnabled"),
        NotificationsEnabled("NotificationsEnabled"),
        DefaultVideoQuality("DefaultVideoQuality"),
        BackgroundPlayback("BackgroundPlayback"),
        AutoPlay("AutoPlay"),
        NotificationTopicAll("NotificationsTopicAll"),
        NotificationTopicAndroid("NotificationsTopicAndroid"),
        NotificationTopicTest("NotificationsTopicTest"),
        LastAdsFreeAccessRequestDate("LastAdsFreeAccessRequestDate")
        ;
    }

    /**
     * Nothing is replayed: subscribers see only changes made after they subscribe, and only set()
     * emits here.
     */
    private val keyChangedSubject = PublishSubject.create<Keys>()

    /**
     * To batch edit sharedPreferences
     */
    @JvmStatic
    fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> Unit) {
        // apply() updates memory at once and writes to disk in the background.
        edit().apply(operation).apply()
    }

    /**
     * Stores a String, Int, Boolean, Float or Long under [key]; null removes the key.
     */
    private fun SharedPreferences.set(key: String, value: Any?) = edit {
        when (value) {
            null -> remove(key)
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            is Long -> putLong(key, value)
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * Retrieves default shared preferences
     */
    @JvmStatic
    fun defaultPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(
        CyteroApplication.getInstance())

    /**
     * Sets a preference to sharedPreferences
     */
    @JvmStatic
    fun set(key: Keys, value: Any?) = defaultPrefs().set(key.name, value).also {
        // Listeners are notified only after the value has been handed to the prefs.
        keyChangedSubject.onNext(key)
    }

    /**
     * Removes a preference
     */
    @JvmStatic
    fun remove(key: Keys) = defaultPrefs().edit { remove(key.name) }

    /**
     * Generic preference getter
     */
    @JvmStatic
    inline fun <reified T : Any> get(key: Keys, defValue: T? = null): T? {
        // When no default is given, a missing key reads as -1 or false rather than null. Only
        // String can come back null.
        @Suppress("UNCHECKED_CAST")
        return defaultPrefs().run {
            when (T::class) {
                String::class -> getString(key.name, defValue as? String)
                Int::class -> getInt(key.name, defValue as? Int ?: -1)
                Boolean::class -> getBoolean(key.name, defValue as? Boolean ?: false)
                Float::class -> getFloat(key.name, defValue as? Float ?: -1f)
                Long::class -> getLong(key.name, defValue as? Long ?: -1L)
                else -> throw UnsupportedOperationException("Not yet implemented")
            }
        } as T?
    }

    @JvmStatic
    fun getString(key: Keys, defValue: String? = null): String? = defaultPrefs().getString(key.name, defValue)

    /**
     * Never returns null; a missing key with no default reads as false.
     */
    @JvmStatic
    fun getBoolean(key: Keys, defValue: Boolean? = null): Boolean? =
        defaultPrefs().getBoolean(key.name, defValue ?: false)

    /**
     * A missing key with no default reads as -1.
     */
    @JvmStatic
    fun getInt(key: Keys, defValue: Int? = null): Int? = defaultPrefs().getInt(key.name, defValue ?: -1)

    @JvmStatic
    fun getLong(key: Keys, defValue: Long? = null): Long? = defaultPrefs().getLong(key.name, defValue ?: -1L)

    @JvmStatic
    fun onKeyChanged(key: Keys): Observable<Keys> = keyChangedSubject.filter { changedKey -> key == changedKey }
}
