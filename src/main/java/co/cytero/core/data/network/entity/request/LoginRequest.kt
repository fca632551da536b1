/*
 * The email and password body of the login call, written by Gson under those names.
 */
package co.cytero.core.data.network.entity.request

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String
)
