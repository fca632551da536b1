package co.cytero.core.analytics.core.tracker

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.Screen

/**
 * One analytics destination. Each implementation picks the events and screens it reports.
 */
interface Tracker {

    fun trackEvent(event: Event)

    fun trackScreen(screen: Screen)
}
