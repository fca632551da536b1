package co.cytero.core.data.network.entity.response

import com.google.gson.annotations.SerializedName

/**
 * A Google dynamic ad insertion live stream.
 */
data class Dai(
    @SerializedName("assetId")
    val assetId: String,
    @SerializedName("apiKey")
    val apiKey: String?
)
