package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

/**
 * An error body of the back end: {code, name, message, msg}. Code 121 means geo-blocked.
 */
data class CyteroError(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("msg")
    val msg: String? = null
)
