package co.cytero.core.data.network.entity.response

import co.cytero.core.api.model.User
import com.google.gson.annotations.SerializedName

/**
 * The user who entered this device's login code.
 */
data class LoginCodeEnteredResponse(
    @SerializedName("user")
    val user: User
)
