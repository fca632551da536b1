/*
 * Maps each authentication lifecycle call one to one onto a tracker event. Sign-up and login carry
 * the user id. Logout and automatic session restore take no arguments and pass a fixed event
 * object.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.tracker.Tracker

interface AuthAnalytics {
    fun trackSignUp(userId: String)
    fun trackLogin(userId: String)
    fun trackLogout()
    fun trackUserSessionAutomaticallyRestored()

    class Impl(private val tracker: Tracker) : AuthAnalytics {
        override fun trackSignUp(userId: String) {
            tracker.trackEvent(Event.SignUp(userId = userId))
        }
        override fun trackLogin(userId: String) {
            tracker.trackEvent(Event.Login(userId = userId))
        }
        override fun trackLogout() {
            tracker.trackEvent(Event.Logout)
        }
        override fun trackUserSessionAutomaticallyRestored() {
            tracker.trackEvent(Event.UserSessionAutomaticallyRestored)
        }
    }
}
