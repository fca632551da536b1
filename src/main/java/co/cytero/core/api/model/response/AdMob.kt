package co.cytero.core.api.model.response

import com.google.gson.annotations.SerializedName

/**
 * Platform-specific ad configuration.
 * Only the Android entry is mapped.
 */
class AdMob(
    @SerializedName("android")
    val config: AndroidConfig? = null
)
