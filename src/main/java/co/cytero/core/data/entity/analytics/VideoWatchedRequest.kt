package co.cytero.core.data.entity.analytics

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Time spent watching one video, in the form VideoWatchedRequestJsonAdapter reads and writes.
 * Live events leave contentProgress and contentDuration null, so they are not sent.
 */
@JsonClass(generateAdapter = true)
data class VideoWatchedRequest(
    @Json(name = "duration") val duration: Long,
    @Json(name = "videoUid") val videoUid: String,
    @Json(name = "channelId") val channelId: String?,
    @Json(name = "contentProgress") val contentProgress: Long? = null,
    @Json(name = "contentDuration") val contentDuration: Long? = null
)
