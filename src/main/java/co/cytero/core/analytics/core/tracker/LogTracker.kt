/*
 * Writes each event and screen to the app log as a text message, only when the logger's level is
 * at most the level the message uses.
 */
package co.cytero.core.analytics.core.tracker

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.Screen
import tv.powr.logger.Log

class LogTracker : Tracker {

    override fun trackEvent(event: Event) {
        if (Log.level <= 4) Log.log(4, "message" to "[Analytics:Action]: $event}")
    }

    override fun trackScreen(screen: Screen) {
        if (Log.level <= 4) Log.log(4, "message" to "[Analytics:Screen]: $screen}")
    }

    companion object {

        fun create(): LogTracker? = null
    }
}
