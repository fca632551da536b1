/*
 * Describes a video playback answer: the stream URL and its type, DRM license data with an auth
 * header name and token, and the bundle, rental and product ids tied to access. Three flags stay
 * private and are read only through boolean getters, which decide how a missing value counts.
 */
package co.cytero.core.api.model.response

import com.google.gson.annotations.SerializedName

data class VideoUrlResponse(
    @SerializedName("success")
    private val success: Boolean?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("type")
    val urlType: String?,
    @SerializedName("notCytero")
    private val notCytero: Boolean?,
    @SerializedName("bundleId")
    val recommendedBundleId: String?,
    @SerializedName("bundleIds")
    val bundleIds: List<String>?,
    @SerializedName("paidAccess")
    private val paidAccess: Boolean?,
    @SerializedName("rentalIds")
    val rentalIds: List<String>?,
    @SerializedName("productIds")
    val productIds: List<String>?,
    @SerializedName("drmType")
    val drmType: String?,
    @SerializedName("licenseUrl")
    val licenseUrl: String?,
    @SerializedName("drmTokenAuthHeader")
    val authHeaderName: String?,
    @SerializedName("authToken")
    val authToken: String?
) {
    /**
     * A missing success flag counts as success, so only an explicit false fails; for example, null
     * gives true.
     */
    val isSuccess: Boolean
        get() = success != false // success == null or success == true

    /**
     * Unlike isSuccess, a missing value here means false, and only an explicit true sets it.
     */
    val isNotCytero: Boolean
        get() = notCytero == true

    /**
     * Same rule as isNotCytero: null or false both yield false.
     */
    val isPaidAccess: Boolean
        get() = paidAccess == true
}
