/*
 * Gson model of the Android TV settings section, with every field optional.
 */
package tv.powr.privacy.ketch.data

import com.google.gson.annotations.SerializedName

class KetchTV(
    @SerializedName("orgCode") val orgCode: String? = null,
    @SerializedName("propertyName") val propertyName: String? = null,
    @SerializedName("qrCodeUrl") val qrCodeUrl: String? = null
)
