/*
 * Passes each event and screen to every tracker in the list, in list order. An empty list makes
 * both calls do nothing.
 */
package co.cytero.core.analytics.core.tracker

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.Screen

class TrackerAggregator(private val trackers: List<Tracker>) : Tracker {

    override fun trackEvent(event: Event) =
        trackers.forEach { it.trackEvent(event) }

    override fun trackScreen(screen: Screen) =
        trackers.forEach { it.trackScreen(screen) }
}
