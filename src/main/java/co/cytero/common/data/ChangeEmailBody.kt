package co.cytero.common.data

import com.google.gson.annotations.SerializedName

/**
 * The new e-mail address, confirmed with the current password.
 */
data class ChangeEmailBody(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
