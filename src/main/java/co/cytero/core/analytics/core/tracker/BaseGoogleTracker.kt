/*
 * Maps app events and screens onto one category/action/label/value call that each subclass
 * implements for a concrete backend. Guide-channel events send the channel id and name. Video
 * events go through trackVideoEvent, which builds the action and label from the video info. Events
 * with no matching branch are dropped, and screens are sent under the "page" category.
 */
package co.cytero.core.analytics.core.tracker

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.Screen

abstract class BaseGoogleTracker : Tracker {

    override fun trackEvent(event: Event) {
        // A Share event builds its category from the share type, so a type whose value is "Link"
        // gives "LinkShare". VideoWatched and LiveEventWatched both report under VideoWatch with
        // their duration as the value. Loaded passes its preparing value.
        when (event) {
            is Event.EpgChannelSkipped -> track(
                LIVE_GUIDE_CHANNEL_SKIP,
                event.channelId,
                event.channelName
            )
            is Event.EpgChannelWatched -> track(
                LIVE_GUIDE_CHANNEL_WATCH,
                event.channelId,
                event.channelName,
                event.duration
            )
            is Event.Video.Share -> trackVideoEvent("${event.type.value}Share", event.videoInfo)
            is Event.Video.VideoWatched -> trackVideoEvent(
                VIDEO_WATCH,
                event.videoInfo,
                event.duration
            )
            is Event.Video.LiveEventWatched -> trackVideoEvent(
                VIDEO_WATCH,
                event.videoInfo,
                event.duration
            )
            is Event.Video.Playback.Skipped -> trackVideoEvent(VIDEO_SKIP, event.videoInfo)
            is Event.Video.Playback.Loaded -> trackVideoEvent(
                VIDEO_LOAD,
                event.videoInfo,
                event.preparing
            )
            is Event.Video.Playback.AdLoaded -> trackVideoEvent(AD_LOAD, event.videoInfo)
            is Event.Video.Playback.AdPlayingStarted -> trackVideoEvent(
                AD_IMPRESSION,
                event.videoInfo
            )
            is Event.Video.Playback.Failed -> trackVideoEvent(VIDEO_FAILED, event.videoInfo)
            else -> Unit
        }
    }

    override fun trackScreen(screen: Screen) = track(PAGE, screen.toAction())

    /**
     * The action is groupId/itemId and the label is "groupName - itemTitle", so group 7 and item
     * 42 give the action "7/42". The value stays null unless the caller passes one.
     */
    private fun trackVideoEvent(category: String,
                                info: Event.Video.VideoInfo,
                                value: Long? = null) {

        track(category,
            "${info.videoGroupId}/${info.videoItemId}",
            "${info.videoGroupName} - ${info.videoItemTitle}",
            value)
    }

    abstract fun track(category: String, action: String, label: String? = null, value: Long? = null)

    companion object {
        private const val VIDEO_WATCH = "VideoWatch"
        private const val VIDEO_SKIP = "VideoSkip"
        private const val VIDEO_LOAD = "VideoLoad"
        private const val VIDEO_FAILED = "VideoFailed"
        private const val AD_LOAD = "AdLoad"
        private const val AD_IMPRESSION = "AdImpression"
        private const val LIVE_GUIDE_CHANNEL_SKIP = "LiveGuideChannelSkip"
        private const val LIVE_GUIDE_CHANNEL_WATCH = "LiveGuideChannelWatch"
        private const val PAGE = "page"
    }
}
