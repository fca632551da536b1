/*
 * Moshi JSON body carrying one required string under the key screen.
 */
package co.cytero.core.data.entity.analytics

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageViewRequest(
    @Json(name = "screen") val screen: String
)
