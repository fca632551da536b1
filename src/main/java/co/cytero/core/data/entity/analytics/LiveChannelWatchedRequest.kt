/*
 * Moshi JSON body with a required channelId string and a required timeWatched number.
 */
package co.cytero.core.data.entity.analytics

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveChannelWatchedRequest(
    @Json(name = "channelId") val channelId: String,
    @Json(name = "timeWatched") val timeWatched: Long
)
