/*
 * Consent purposes; targeted_advertising is read via the EnsureBoolean-qualified adapter and
 * defaults to null.
 */
package tv.powr.privacy.ketch.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import tv.powr.core.data.api.json.EnsureBoolean

@JsonClass(generateAdapter = true)
class Purposes(
    @Json(name = "targeted_advertising") @EnsureBoolean val isTargetAdvertising: Boolean? = null
)
