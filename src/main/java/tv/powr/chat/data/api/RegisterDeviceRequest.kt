/*
 * Moshi-serialized request body for device registration, with read and write flags and a token.
 */
package tv.powr.chat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterDeviceRequest(
    @Json(name = "read")
    val read: Boolean,
    @Json(name = "write")
    val write: Boolean,
    @Json(name = "token")
    val token: String
) {
    /**
     * The one-argument form always requests both read and write access.
     */
    constructor(token: String) : this(read = true, write = true, token = token)
}
