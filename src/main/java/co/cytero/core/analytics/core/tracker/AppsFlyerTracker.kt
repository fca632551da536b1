/*
 * Sends a few app events to AppsFlyer. Login and sign-up set the customer user id. Automatic
 * session restore and purchase start are logged as named events with no parameters. Screens and
 * every other event are ignored. The companion's create initialises and starts the shared SDK
 * instance only when the app config enables AppsFlyer, and otherwise returns null so callers can
 * leave this tracker out.
 */
package co.cytero.core.analytics.core.tracker

import android.content.Context
import co.cytero.core.CoreApplication
import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.Screen
import co.cytero.videoapp.data.Session
import com.appsflyer.AppsFlyerLib

class AppsFlyerTracker(private val appsFlyer: AppsFlyerLib,
                       private val context: Context) : Tracker {

    override fun trackEvent(event: Event) {
        if (event is Event.Login) {
            updateAppsFlyerUserId(event.userId)
        } else if (event is Event.SignUp) {
            updateAppsFlyerUserId(event.userId)
        } else if (event == Event.UserSessionAutomaticallyRestored) {
            appsFlyer.logEvent(context, "af_auto_login", emptyMap())
        }
        else if (event is Event.PurchaseInitiated) {
            appsFlyer.logEvent(context, "af_initiated_checkout", emptyMap())
        }
    }

    override fun trackScreen(screen: Screen) {}

    /**
     * Picks the customer id from the session's limit-ad-tracking flag at the moment of the call,
     * so login and sign-up follow the same rule.
     */
    private fun updateAppsFlyerUserId(userId: String) {
        if (Session.getInstance().isLimitAdTracking()) {
            // With limited ad tracking a zero id is reported instead of the user id.
            appsFlyer.setCustomerUserId(ZERO_UUID)
        } else {
            appsFlyer.setCustomerUserId(userId)
        }
    }

    companion object {
        private const val ZERO_UUID = "00000000-0000-0000-0000-000000000000"

        fun create(context: Context): AppsFlyerTracker? =
            if(CoreApplication.config.hasAppsflyerAnalytics) {
                val devKey = CoreApplication.config.appsflyerSdkKey
                AppsFlyerLib.getInstance().apply {
                    init(devKey, null, context)
                    setDebugLog(false)
                    start(context)
                }.let {
                    AppsFlyerTracker(it, context)
                }
            } else null
    }
}
