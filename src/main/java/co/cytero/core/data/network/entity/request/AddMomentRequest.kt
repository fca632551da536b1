package co.cytero.core.data.network.entity.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A moment at [seconds] into the video, with [title] as its text.
 */
@JsonClass(generateAdapter = true)
data class AddMomentRequest(
    @Json(name = "seconds") val seconds: Long,
    @Json(name = "title") val title: String
)
