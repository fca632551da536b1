package co.cytero.core.data.network.entity.response

import co.cytero.core.api.model.User
import com.google.gson.annotations.SerializedName

/**
 * A reply can be a failure even with HTTP 200: then isSuccess is false or user is missing, and
 * message and code say why.
 */
data class LoginResponse(
    @SerializedName("isSuccess")
    val isSuccess: Boolean,
    @SerializedName("user")
    val user: User?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("code")
    val code: String?
)
