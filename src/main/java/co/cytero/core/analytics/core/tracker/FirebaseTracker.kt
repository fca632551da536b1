/*
 * Sends BaseGoogleTracker's calls to Firebase Analytics, using the category as the event name and
 * the other arguments as bundle parameters.
 */
package co.cytero.core.analytics.core.tracker

import android.content.Context
import android.os.Bundle
import co.cytero.videoapp.util.AppSettings
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseTracker(context: Context) : BaseGoogleTracker() {

    /**
     * The device-type user property is set once, when the tracker is built.
     */
    private val firebase = FirebaseAnalytics.getInstance(context).apply {
        setUserProperty(DEVICE_TYPE, AppSettings.getFirebaseAnalyticsPlatform())
    }

    override fun track(category: String, action: String, label: String?, value: Long?) {

        val params = Bundle().apply {
            putString("action", action)
            // A null label or value is left out of the bundle.
            if (label != null) putString("label", label)
            if (value != null) putLong("value", value)
        }

        firebase.logEvent(category, params)
    }

    companion object {
        private const val DEVICE_TYPE = "deviceType"
    }
}
