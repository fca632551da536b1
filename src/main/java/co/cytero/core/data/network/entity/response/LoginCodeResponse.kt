package co.cytero.core.data.network.entity.response

import com.google.gson.annotations.SerializedName

/**
 * The code the user enters on the web to sign this TV in.
 */
data class LoginCodeResponse(
    @SerializedName("code")
    val code: String
)
