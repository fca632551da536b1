/*
 * Turns playback moments (load, skip, failure, watch time, end, share, ads) into analytics events
 * and passes each one to a single Tracker. The interface has two groups of overloads. One group
 * takes stored entities (VideoInfoEntity, VideoGroupEntity) with times in milliseconds. The other
 * takes API models (VideoItem, VideoGroup) with times already in seconds. Impl builds an
 * Event.Video.VideoInfo from the pair through one of two private getVideoInfo helpers, wraps it in
 * the matching Event and calls tracker.trackEvent exactly once per method. No state is kept
 * between calls.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.tracker.Tracker
import co.cytero.core.analytics.entity.LoadVideoErrorType
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.VideoGroupEntity
import co.cytero.core.data.entity.VideoInfoEntity

interface PlaybackAnalytics {

    fun trackVideoLoaded(video: VideoInfoEntity, channel: VideoGroupEntity, loadingTime: Long)
    fun trackVideoSkipped(video: VideoInfoEntity, channel: VideoGroupEntity)
    fun trackVideoLoadFailed(video: VideoInfoEntity, channel: VideoGroupEntity, errorType: LoadVideoErrorType)
    /**
     * Here the total duration comes before the current progress, while the VideoItem overload
     * below takes progress first; Impl reorders these so the event always receives watched time,
     * then progress, then duration.
     */
    fun trackVideoWatched(
        video: VideoInfoEntity,
        channel: VideoGroupEntity,
        duration: Long,
        videoDuration: Long,
        currentVideoProgress: Long,
    )

    fun trackLiveEventWatched(video: VideoInfoEntity, channel: VideoGroupEntity, duration: Long)
    fun trackVideoEnded(video: VideoInfoEntity, channel: VideoGroupEntity)

    fun trackShare(
        video: VideoInfoEntity,
        channel: VideoGroupEntity
    )

    /**
     * Unlike the entity overload, the caller chooses the content id, which may be null, and the
     * share type.
     */
    fun trackShare(
        videoGroup: VideoGroup,
        contentId: String?,
        type: Event.Video.Share.Type,
        videoItem: VideoItem
    )

    fun trackAdPlayingStarted(videoGroup: VideoGroup, videoItem: VideoItem)
    fun trackAdRequested(videoItem: VideoItem, videoGroup: VideoGroup)
    /**
     * Every time value here is expected in seconds; Impl forwards them without conversion.
     */
    fun trackVideoWatched(
        videoItem: VideoItem,
        videoGroup: VideoGroup,
        watchedDurationSec: Long,
        contentProgress: Long,
        contentDuration: Long,
    )

    fun trackLiveEventWatched(videoItem: VideoItem, videoGroup: VideoGroup, watchedDurationSec: Long)
    fun trackVideoLoaded(videoItem: VideoItem, videoGroup: VideoGroup, preparingTimeInSec: Long)
    fun trackVideoSkipped(videoItem: VideoItem, videoGroup: VideoGroup)
    fun trackVideoEightyPercent(videoItem: VideoItem, videoGroup: VideoGroup)
    fun trackVideoFailed(videoItem: VideoItem, videoGroup: VideoGroup, failedReason: FailedReason)
    fun trackVideoEnded(videoItem: VideoItem, videoGroup: VideoGroup)


    /**
     * Its only dependency is the tracker, and it keeps no fields of its own, so one instance can
     * serve any number of videos.
     */
    class Impl(
        private val tracker: Tracker
    ) : PlaybackAnalytics {

        override fun trackVideoLoaded(video: VideoInfoEntity, channel: VideoGroupEntity, loadingTime: Long) {
            // Integer division truncates toward zero, so a load of 1999 ms is reported as 1 s and
            // anything under 1000 ms as 0.
            tracker.trackEvent(Event.Video.Playback.Loaded(getVideoInfo(video, channel), loadingTime / SECOND_MS))
        }

        override fun trackVideoSkipped(video: VideoInfoEntity, channel: VideoGroupEntity) {
            tracker.trackEvent(Event.Video.Playback.Skipped(getVideoInfo(video, channel)))
        }

        override fun trackVideoLoadFailed(video: VideoInfoEntity, channel: VideoGroupEntity, errorType: LoadVideoErrorType) {
            tracker.trackEvent(Event.Video.Playback.Failed(getVideoInfo(video, channel), errorType.code))
        }

        override fun trackVideoWatched(
            video: VideoInfoEntity,
            channel: VideoGroupEntity,
            duration: Long,
            videoDuration: Long,
            currentVideoProgress: Long
        ) {
            // Each millisecond value is truncated to whole seconds, e.g. 90500 ms watched becomes
            // 90. Progress is passed before total duration, the reverse of this method's parameter
            // order.
            tracker.trackEvent(
                Event.Video.VideoWatched(
                    getVideoInfo(video, channel),
                    duration / SECOND_MS,
                    currentVideoProgress / SECOND_MS,
                    videoDuration / SECOND_MS
                )
            )
        }

        override fun trackLiveEventWatched(video: VideoInfoEntity, channel: VideoGroupEntity, duration: Long) {
            tracker.trackEvent(Event.Video.LiveEventWatched(getVideoInfo(video, channel), duration / SECOND_MS))
        }

        override fun trackVideoEnded(video: VideoInfoEntity, channel: VideoGroupEntity) {
            tracker.trackEvent(Event.Video.Playback.Ended(getVideoInfo(video, channel)))
        }

        override fun trackShare(
            video: VideoInfoEntity,
            channel: VideoGroupEntity
        ) {
            // The shared content id is the video's own id, and the type is fixed to VIDEO.
            tracker.trackEvent(Event.Video.Share(getVideoInfo(video, channel), video.id.id, Event.Video.Share.Type.VIDEO))
        }

        override fun trackShare(
            videoGroup: VideoGroup,
            contentId: String?,
            type: Event.Video.Share.Type,
            videoItem: VideoItem
        ) {
            // contentId is forwarded unchanged, including null.
            tracker.trackEvent(Event.Video.Share(getVideoInfo(videoGroup, videoItem), contentId, type))
        }

        override fun trackAdPlayingStarted(videoGroup: VideoGroup, videoItem: VideoItem) {
            tracker.trackEvent(Event.Video.Playback.AdPlayingStarted(getVideoInfo(videoGroup, videoItem)))
        }

        override fun trackAdRequested(videoItem: VideoItem, videoGroup: VideoGroup) {
            // A request is reported through the AdLoaded event. Note that its parameter order is
            // item first, then group, unlike trackAdPlayingStarted.
            tracker.trackEvent(Event.Video.Playback.AdLoaded(getVideoInfo(videoGroup, videoItem)))
        }

        override fun trackVideoWatched(
            videoItem: VideoItem,
            videoGroup: VideoGroup,
            watchedDurationSec: Long,
            contentProgress: Long,
            contentDuration: Long
        ) {
            tracker.trackEvent(
                Event.Video.VideoWatched(
                    getVideoInfo(videoGroup, videoItem),
                    watchedDurationSec,
                    contentProgress,
                    contentDuration
                )
            )
        }

        override fun trackLiveEventWatched(videoItem: VideoItem, videoGroup: VideoGroup, watchedDurationSec: Long) {
            tracker.trackEvent(Event.Video.LiveEventWatched(getVideoInfo(videoGroup, videoItem), watchedDurationSec))
        }

        override fun trackVideoLoaded(videoItem: VideoItem, videoGroup: VideoGroup, preparingTimeInSec: Long) {
            // No division here, unlike the entity overload, because the caller already supplies
            // seconds.
            tracker.trackEvent(Event.Video.Playback.Loaded(getVideoInfo(videoGroup, videoItem), preparingTimeInSec))
        }

        override fun trackVideoSkipped(videoItem: VideoItem, videoGroup: VideoGroup) {
            tracker.trackEvent(Event.Video.Playback.Skipped(getVideoInfo(videoGroup, videoItem)))
        }

        override fun trackVideoEightyPercent(videoItem: VideoItem, videoGroup: VideoGroup) {
            tracker.trackEvent(Event.Video.Playback.EightyPercent(getVideoInfo(videoGroup, videoItem)))
        }

        override fun trackVideoFailed(videoItem: VideoItem, videoGroup: VideoGroup, failedReason: FailedReason) {
            // This produces the same Failed event as trackVideoLoadFailed; only the code, and not
            // the reason object, reaches the tracker.
            tracker.trackEvent(Event.Video.Playback.Failed(getVideoInfo(videoGroup, videoItem), failedReason.code))
        }

        override fun trackVideoEnded(videoItem: VideoItem, videoGroup: VideoGroup) {
            tracker.trackEvent(Event.Video.Playback.Ended(getVideoInfo(videoGroup, videoItem)))
        }

        // Group id and item id are unwrapped from their id wrappers through .value and .id so the
        // event carries plain values.
        private fun getVideoInfo(video: VideoInfoEntity, channel: VideoGroupEntity): Event.Video.VideoInfo = Event.Video.VideoInfo(
            videoGroupId = channel.id.value,
            videoGroupName = channel.title,
            videoItemId = video.id.id,
            videoItemTitle = video.title
        )

        // A null item title is sent as an empty string, because VideoInfo takes a non-null title
        // here.
        private fun getVideoInfo(videoGroup: VideoGroup, videoItem: VideoItem): Event.Video.VideoInfo = Event.Video.VideoInfo(
            videoGroupId = videoGroup.baseId,
            videoGroupName = videoGroup.name,
            videoItemId = videoItem.uid,
            videoItemTitle = videoItem.title ?: ""
        )

        private companion object {
            // Divisor that turns the millisecond times of the entity overloads into whole seconds.
            const val SECOND_MS = 1000L
        }
    }
}
