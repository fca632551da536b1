/*
 * Moments of a video grouped by timestamp, as returned by MomentsApi.getMoments.
 */
package co.cytero.core.data.network.entity.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The moments of one video that share one [timestamp].
 */
@JsonClass(generateAdapter = true)
data class TimeSplitMoments(
    @Json(name = "timestamp") val timestamp: Long,
    @Json(name = "moments") val moments: List<Moment>
) {
    /**
     * One moment with its id and text, read by its own generated adapter.
     */
    @JsonClass(generateAdapter = true)
    data class Moment(
        @Json(name = "id") val id: String,
        @Json(name = "text") val text: String
    )
}
