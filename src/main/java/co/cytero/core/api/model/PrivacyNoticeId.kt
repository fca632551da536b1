/*
 * Pairs a platform name with the notice id used there.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

class PrivacyNoticeId(
    @SerializedName("platform")
    val platform: String?,
    @SerializedName("id")
    val id: String?
)
