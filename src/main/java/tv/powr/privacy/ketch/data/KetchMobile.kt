/*
 * Gson model of the Android settings section, with every field optional.
 */
package tv.powr.privacy.ketch.data

import com.google.gson.annotations.SerializedName

class KetchMobile(
    @SerializedName("orgCode") val orgCode: String? = null,
    @SerializedName("propertyName") val propertyName: String? = null,
    @SerializedName("consentPageUrl") val consentPageUrl: String? = null
)
