/*
 * Request body naming a property, an environment (default production) and identities.
 */
package tv.powr.privacy.ketch.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CheckStatusBody(
    val propertyCode: String,
    val environmentCode: String = "production",
    val identities: Identities
)
