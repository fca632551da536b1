package co.cytero.core.api.model.request

import com.google.gson.annotations.SerializedName

/**
 * Signup request body; Gson still writes out the private email and password fields.
 */
data class SignupRequest(
        @SerializedName("email")
        private val email: String,
        @SerializedName("password")
        private val password: String
)
