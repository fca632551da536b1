package co.cytero.core.data.network.entity.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The id the server gave the new moment.
 */
@JsonClass(generateAdapter = true)
data class AddMomentResponse(
    @Json(name = "id") val id: String
)
