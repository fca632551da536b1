/*
 * Server privacy settings: a consent token plus per-platform notice identifiers, both optional.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

data class Privacy(
    @SerializedName("didomi")
    val token: String? = null,
    @SerializedName("didomiAppNotices")
    val notices: List<PrivacyNoticeId>? = null
)
