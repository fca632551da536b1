/*
 * Exposes screen tracking behind an interface, and Impl forwards each screen unchanged to the
 * Tracker it is given.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.Screen
import co.cytero.core.analytics.core.tracker.Tracker

interface ScreenAnalytics {

    fun trackScreen(screen: Screen)

    class Impl(private val tracker: Tracker) : ScreenAnalytics {

        override fun trackScreen(screen: Screen) {
            tracker.trackScreen(screen)
        }
    }
}
