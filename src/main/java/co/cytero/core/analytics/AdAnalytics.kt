/*
 * Turns ad playback notifications for a video within its group into tracker events. The private
 * Impl is reachable only through the companion's internal Impl factory, so callers depend only on
 * the interface.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.tracker.Tracker
import co.cytero.core.data.entity.VideoGroupEntity
import co.cytero.core.data.entity.VideoInfoEntity

interface AdAnalytics {
    fun trackLoaded(group: VideoGroupEntity, video: VideoInfoEntity)
    fun trackError(group: VideoGroupEntity, video: VideoInfoEntity)

    private class Impl(private val tracker: Tracker) : AdAnalytics {

        override fun trackLoaded(group: VideoGroupEntity, video: VideoInfoEntity) {
            // Builds the event from the group id value, group title, video id and video title, in
            // that order.
            tracker.trackEvent(
                Event.Video.Playback.AdLoaded(
                    Event.Video.VideoInfo(group.id.value, group.title, video.id.id, video.title)
                )
            )
        }

        override fun trackError(group: VideoGroupEntity, video: VideoInfoEntity) {
        }
    }

    companion object {
        /**
         * Exposes the private class under the same name, so `AdAnalytics.Impl(tracker)` reads like
         * a constructor call from inside the module.
         */
        internal fun Impl(tracker: Tracker): AdAnalytics = AdAnalytics.Impl(tracker)
    }
}
