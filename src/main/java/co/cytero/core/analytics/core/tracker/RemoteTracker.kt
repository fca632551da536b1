/*
 * Records screen views as Crashlytics log lines and ignores events. create returns null instead of
 * throwing when the Crashlytics instance cannot be obtained.
 */
package co.cytero.core.analytics.core.tracker

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.Screen
import com.google.firebase.crashlytics.FirebaseCrashlytics

class RemoteTracker(private val firebase: FirebaseCrashlytics) : Tracker {

    override fun trackEvent(event: Event) {}

    override fun trackScreen(screen: Screen) = firebase.log("pageView event: ${screen.toPage()}")

    companion object {

        fun create(): RemoteTracker? = try {
            FirebaseCrashlytics.getInstance()
                .let(::RemoteTracker)
        } catch (e: Exception) { null }
    }
}
