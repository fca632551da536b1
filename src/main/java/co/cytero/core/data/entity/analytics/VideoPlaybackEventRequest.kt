/*
 * Builds the JSON body for one playback analytics event from an Event.Video.Playback, taking the
 * video and group ids from the event's videoInfo.
 */
package co.cytero.core.data.entity.analytics

import co.cytero.core.analytics.core.Event
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One playback stage of a video. preparing (seconds) is sent only with "loaded" and reason (the
 * error code) only with "failed".
 */
@JsonClass(generateAdapter = true)
data class VideoPlaybackEventRequest(
    @Json(name = "action") val action: String,
    @Json(name = "videoUid") val videoUid: String,
    @Json(name = "channelId") val channelId: String,
    @Json(name = "preparing") val preparing: Long?,
    @Json(name = "reason") val reason: Int?
) {
    companion object {
        /**
         * The when has no else branch, so it must name every Playback subtype, and a new one needs
         * its own action string here; the safe casts give null preparing and reason for every
         * other kind, so a Skipped event, for example, yields both as null.
         */
        fun from(event: Event.Video.Playback) = VideoPlaybackEventRequest(
            action = when (event) {
                is Event.Video.Playback.Loaded -> "loaded"
                is Event.Video.Playback.AdLoaded -> "adLoaded"
                is Event.Video.Playback.AdPlayingStarted -> "adPlayingStarted"
                is Event.Video.Playback.EightyPercent -> "eightyPercent"
                is Event.Video.Playback.Ended -> "ended"
                is Event.Video.Playback.Skipped -> "skipped"
                is Event.Video.Playback.Failed -> "failed"
            },
            videoUid = event.videoInfo.videoItemId,
            channelId = event.videoInfo.videoGroupId,
            preparing = (event as? Event.Video.Playback.Loaded)?.preparing,
            reason = (event as? Event.Video.Playback.Failed)?.reason
        )
    }
}
