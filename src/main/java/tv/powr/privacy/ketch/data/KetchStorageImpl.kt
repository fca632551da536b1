/*
 * Stores Ketch privacy strings and the should-collect-consent flag in SharedPreferences. Each
 * setter writes asynchronously through the edit extension. Event listeners are wrapped in
 * preference-change listeners, and only changes to the should-collect flag are forwarded to them.
 */
package tv.powr.privacy.ketch.data

import android.content.SharedPreferences
import androidx.core.content.edit

internal class KetchStorageImpl(
    private val sharedPreferences: SharedPreferences
) : KetchStorage {

    /**
     * Keeps each wrapper so removeEventListener can unregister the same instance. It also holds a
     * strong reference, because SharedPreferences keeps registered listeners only weakly.
     */
    private val listeners = mutableMapOf<EventListener, SharedPreferences.OnSharedPreferenceChangeListener>()

    override val uSPrivacyString: String?
        get() = sharedPreferences.getString(US_PRIVACY_STRING_KEY, null)

    override fun saveUSPrivacyString(value: String?) {
        sharedPreferences.edit {
            // A null value removes the key instead of storing null, so the getter then returns
            // null.
            value?.let { putString(US_PRIVACY_STRING_KEY, it) } ?: remove(US_PRIVACY_STRING_KEY)
        }
    }

    override val consentString: String?
        get() = sharedPreferences.getString(CONSENT_STRING_KEY, null)

    override fun saveConsentString(value: String?) {
        sharedPreferences.edit {
            // Same rule as above: null clears the stored consent string.
            value?.let { putString(CONSENT_STRING_KEY, it) } ?: remove(CONSENT_STRING_KEY)
        }
    }

    override fun setShouldConsentBeCollected(shouldCollect: Boolean) {
        sharedPreferences.edit {
            putBoolean(SHOULD_COLLECT_CONSENT, shouldCollect)
        }
    }

    /**
     * Defaults to true when the flag was never written, so consent is collected until it is set to
     * false.
     */
    override fun shouldConsentBeCollected(): Boolean =
        sharedPreferences.getBoolean(SHOULD_COLLECT_CONSENT, true)

    override fun addEventListener(listener: EventListener) {

        // Only changes to SHOULD_COLLECT_CONSENT reach the listener, read with the same default of
        // true. Every other key is ignored.
        val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            when (key) {
                SHOULD_COLLECT_CONSENT -> listener.onConsentShouldBeCollectedChanged(
                    sharedPreferences.getBoolean(key, true)
                )
            }
        }
        listeners[listener] = preferenceListener
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun removeEventListener(listener: EventListener) {
        // Does nothing for a listener that was never added.
        listeners[listener]?.run {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
            listeners.remove(listener)
        }
    }

    companion object {
        /**
         * Name of the preferences file. The keys below are private to this class.
         */
        const val SHARED_PREFS_NAME = "ketch_preferences"

        private const val US_PRIVACY_STRING_KEY = "KETCH_US_PRIVACY_STRING"
        private const val CONSENT_STRING_KEY = "KETCH_CONSENT_STRING"
        private const val SHOULD_COLLECT_CONSENT = "KETCH_SHOULD_COLLECT_CONSENT"
    }
}
