/*
 * Tracks the single video currently playing in global state and turns player lifecycle callbacks
 * into PlaybackAnalytics calls. videoPlayingInitiated stores the item and its channel or playlist.
 * Resume and pause open and close timed segments that add up to the watch time. Stop or completion
 * then classifies the session as skipped, 80 percent watched or completed, reports whole watched
 * seconds and resets. onInitPlayback must run before videoPlayingInitiated for the loading time to
 * be measured.
 */
package co.cytero.core.analytics

import android.app.Application

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Playlist
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog

import kotlin.math.floor

/**
 * NOTE: This is deprecated in favor of [PlaybackAnalytics].
 */
@Deprecated(
    message = "Use PlaybackAnalytics instead."
)
object AnalyticsHelper {

    /**
     * Passing null turns reporting off, because every call into analytics uses a safe call.
     */
    @JvmStatic
    fun Application.setPlaybackAnalytics(analytics: PlaybackAnalytics?) {
        this@AnalyticsHelper.analytics = analytics
    }

    private const val traceLength = 0
    private var analytics: PlaybackAnalytics? = null
    private var mVideoPlayingState = VideoPlayingState.IDLE
    private var mLastCompletedVideoAction = VideoAction.IDLE
    /**
     * Sum in milliseconds of all closed play segments since the last clear.
     */
    private var mWatchingDuration: Long = 0
    /**
     * Zero means no segment is open.
     */
    private var mPlayingStartTime: Long = 0
    private var mVideoItem: VideoItem? = null
    private var mLastChannel: Channel? = null
    private var mLastPlaylist: Playlist? = null
    private var mPreparingStatTime: Long = 0

    @JvmStatic
    fun videoPlayingInitiated(videoGroup: VideoGroup?, video: VideoItem) {
        // A group that is neither a Channel nor a Playlist leaves both null. The loaded event is
        // still sent, but stop, completion and ad reports are then skipped.
        mLastChannel = videoGroup as? Channel
        mLastPlaylist = videoGroup as? Playlist
        mVideoItem = video
        mVideoPlayingState = VideoPlayingState.INITIALIZED
        DPLog.dtrace(
                traceLength,
                "videoPlayingInitiated " + mLastChannel?.getChannelId() + " " + mLastPlaylist?.id + " " + mVideoItem?.uid)

        // Whole seconds since onInitPlayback; for example, 2,700 ms becomes 2.
        val loadingTime = (System.currentTimeMillis() - mPreparingStatTime) / 1000
        if (videoGroup != null) {
            analytics?.trackVideoLoaded(video, videoGroup, loadingTime)
        }
    }

    @JvmStatic
    fun videoPlayingPaused() {
        if (mVideoItem == null) {
            return
        }
        recalculateTimeOnBreak()
        mVideoPlayingState = VideoPlayingState.PAUSED
        DPLog.dtrace(traceLength, "videoPlayingPaused")
    }

    /**
     * Adds the open segment to the total and zeroes its start, so calling it twice never counts
     * the same time twice. For example, resumed at 10,000 and paused at 16,000 adds 6,000 ms.
     */
    private fun recalculateTimeOnBreak() {
        if (mPlayingStartTime != 0L) {
            mWatchingDuration += System.currentTimeMillis() - mPlayingStartTime
        }
        mPlayingStartTime = 0
    }

    @JvmStatic
    fun videoPlayingResumed() {
        if (mVideoItem == null) {
            return
        }
        mPlayingStartTime = System.currentTimeMillis()
        mVideoPlayingState = VideoPlayingState.PLAYING
        DPLog.d("videoPlayingResumed")
    }

    @JvmStatic
    fun videoPlayingInProgress(position: Long) {
        // Calculate if video played for more than 5 seconds
        if (mVideoItem != null &&
            mVideoPlayingState == VideoPlayingState.PLAYING &&
            position >= 5000 &&
            mLastCompletedVideoAction == VideoAction.IDLE
        ) {
            // Only raises the milestone from IDLE; nothing is reported here. Later checks compare
            // milestones by enum order.
            mLastCompletedVideoAction = VideoAction.VIDEO_VIEW
        }
    }

    @JvmStatic
    fun videoPlayingStopped(position: Long, duration: Long, releaseItem: Boolean) {
        val videoItem = this.mVideoItem
        val videoGroup = lastVideoGroup()

        if (videoItem != null && videoGroup != null) {
            recalculateTimeOnBreak()
            // Less than 5,000 ms of actual play counts as a skip, whatever the position.
            // Otherwise, for example, 50,000 ms watched of a 60,000 ms duration gives 0.83 and
            // reports 80 percent once.
            if (mWatchingDuration < 5000) {
                mLastCompletedVideoAction = VideoAction.VIDEO_SKIP
                analytics?.trackVideoSkipped(videoItem, videoGroup)
            } else if (mWatchingDuration / duration.toFloat() >= .8f &&
                mLastCompletedVideoAction.compareTo(VideoAction.VIDEO_80_WATCHED) < 0
            ) {
                mLastCompletedVideoAction = VideoAction.VIDEO_80_WATCHED
                analytics?.trackVideoEightyPercent(videoItem, videoGroup)
            }
            // A skip never sends a duration report, since that needs more than 5,000 ms. Exactly
            // 5,000 ms produces neither a skip nor a duration report.
            sendWatchingDurationIfNeeded(videoItem, videoGroup, position, duration)
        }

        // With releaseItem false the item is kept, so a later resume keeps counting against the
        // same video.
        if (videoItem != null) {
            clear(releaseItem)
        }
    }

    /**
     * Prefers the channel when both are set.
     */
    private fun lastVideoGroup(): VideoGroup? =
        if (mLastChannel == null) mLastPlaylist else mLastChannel

    /**
     * All values are floored to whole seconds; for example, 12,999 ms becomes 12. Live events
     * report only the watched seconds.
     */
    private fun sendWatchingDurationIfNeeded(videoItem: VideoItem, videoGroup: VideoGroup, currentPos: Long, duration: Long) {
        if (mWatchingDuration > 5000) {
            if (videoItem.isLiveEvent) {
                analytics?.trackLiveEventWatched(videoItem, videoGroup, floor(mWatchingDuration / 1000.0).toLong())
            } else {
                analytics?.trackVideoWatched(
                    videoItem,
                    videoGroup,
                    floor(mWatchingDuration / 1000.0).toLong(),
                    floor(currentPos / 1000.0).toLong(),
                    floor(duration / 1000.0).toLong()
                )
            }
        }
    }

    @JvmStatic
    fun onInitPlayback() {
        mPreparingStatTime = System.currentTimeMillis()
        DPLog.dtrace(traceLength, "initPlayback")
    }

    @JvmStatic
    fun failedPlayback(videoItem: VideoItem?, videoGroup: VideoGroup?, failedReason: FailedReason) {
        if (videoItem != null && videoGroup != null) {
            analytics?.trackVideoFailed(videoItem, videoGroup, failedReason)
        }
        DPLog.dtrace(traceLength, "failedPlayback $failedReason")
    }

    @JvmStatic
    fun videoPlayingCompleted(currentPosition: Long, duration: Long) {
        val videoItem = this.mVideoItem
        val videoGroup = lastVideoGroup()

        if (videoItem != null && videoGroup != null) {
            recalculateTimeOnBreak()
            // Fires at most once per session, because the milestone is reset only by clear.
            if (mLastCompletedVideoAction.compareTo(VideoAction.VIDEO_COMPLETED) < 0) {
                mLastCompletedVideoAction = VideoAction.VIDEO_COMPLETED
                analytics?.trackVideoEnded(videoItem, videoGroup)
            }
            sendWatchingDurationIfNeeded(videoItem, videoGroup, currentPosition, duration)
        }
        if (videoItem != null) {
            // Completion always releases the item. The stored channel and playlist are kept.
            clear(true)
        }
        DPLog.dtrace(traceLength, "videoPlayingCompleted")
    }

    @JvmStatic
    fun clear(releaseItem: Boolean) {
        // Does not touch the stored channel or playlist.
        mVideoPlayingState = VideoPlayingState.IDLE
        mLastCompletedVideoAction = VideoAction.IDLE

        if (releaseItem) {
            mVideoItem = null
        }
        mWatchingDuration = 0
        mPlayingStartTime = 0
    }

    @JvmStatic
    fun onAdRequested() {
        // Reports only while an item is held, so nothing is sent after clear(true) until the next
        // videoPlayingInitiated.
        val videoItem = this.mVideoItem
        val videoGroup = lastVideoGroup()

        if (videoItem != null && videoGroup != null) {
            analytics?.trackAdRequested(videoItem, videoGroup)
        }
        DPLog.dtrace(traceLength, "onAdRequested")
    }

    @JvmStatic
    fun onAdPlayingStarted() {
        val videoItem = this.mVideoItem
        val videoGroup = lastVideoGroup()

        if (videoItem != null && videoGroup != null) {
            analytics?.trackAdPlayingStarted(videoGroup, videoItem)
        }
        DPLog.dtrace(traceLength, "onAdPlayingStarted")
    }
}
