/*
 * Request body that sends an anonymous identifier under the anonId key.
 */
package co.cytero.core.api.model.request

import com.google.gson.annotations.SerializedName

data class AnonymousLoginRequest(

    @SerializedName("anonId")
    val anonymousId: String
)
