/*
 * Forwards EPG channel watch and skip reports to the tracker, unwrapping the channel id into its
 * raw value.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.tracker.Tracker
import co.cytero.core.data.entity.EpgChannelId

interface EpgAnalytics {
    fun trackWatched(channelId: EpgChannelId, channelTitle: String, duration: Long)
    fun trackSkipped(channelId: EpgChannelId, channelTitle: String)

    class Impl(private val tracker: Tracker) : EpgAnalytics {
        override fun trackWatched(channelId: EpgChannelId, channelTitle: String, duration: Long) {
            // The duration is passed through unchanged; EpgAnalyticsService supplies whole
            // seconds.
            tracker.trackEvent(Event.EpgChannelWatched(channelId.id, channelTitle, duration))
        }
        override fun trackSkipped(channelId: EpgChannelId, channelTitle: String) {
            tracker.trackEvent(Event.EpgChannelSkipped(channelId.id, channelTitle))
        }
    }
}
