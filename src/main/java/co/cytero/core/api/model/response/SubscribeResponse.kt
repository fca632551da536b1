/*
 * Carries the approvalLink string from a subscribe reply, which may be null.
 */
package co.cytero.core.api.model.response

import com.google.gson.annotations.SerializedName

data class SubscribeResponse(
    @SerializedName("approvalLink")
    val approvalLink: String?
)
