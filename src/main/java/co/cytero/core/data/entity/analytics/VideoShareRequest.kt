package co.cytero.core.data.entity.analytics

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * type is Event.Video.Share.Type's value ("gif", "moment", "video"). A null contentId is not sent.
 */
@JsonClass(generateAdapter = true)
data class VideoShareRequest(
    @Json(name = "channelId") val channelId: String,
    @Json(name = "contentId") val contentId: String?,
    @Json(name = "type") val type: String,
    @Json(name = "videoUid") val videoUid: String
)
