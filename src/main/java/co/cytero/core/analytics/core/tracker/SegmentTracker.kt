/*
 * Builds a Segment client that also reports application lifecycle events, and identifies the user
 * on login and sign-up. Screens and other events are ignored.
 */
package co.cytero.core.analytics.core.tracker

import android.content.Context
import co.cytero.core.CoreApplication
import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.Screen
import com.segment.analytics.Analytics

class SegmentTracker(context: Context, segmentSdkKey: String) : Tracker {

    /**
     * The client is built during construction, so creating the tracker directly starts Segment
     * whatever the config says.
     */
    private val analytics = Analytics.Builder(context, segmentSdkKey)
        .trackApplicationLifecycleEvents()
        .apply { logLevel(Analytics.LogLevel.INFO) }
        .build()

    override fun trackEvent(event: Event) {
        when (event) {
            is Event.Login -> updateUserId(event.userId)
            is Event.SignUp -> updateUserId(event.userId)
            else -> Unit
        }
    }

    override fun trackScreen(screen: Screen) {}

    private fun updateUserId(userId: String) {
        analytics.identify(userId)
    }

    companion object {

        /**
         * Returns null when the app config disables Segment, so the key is read only when it will
         * be used.
         */
        fun create(context: Context): SegmentTracker? =
            if (CoreApplication.config.hasSegmentAnalytics) {
                val devKey = CoreApplication.config.segmentSdkKey
                SegmentTracker(context, devKey)
            } else null
    }
}
