package co.cytero.core.data.network.entity.response

import com.google.gson.annotations.SerializedName

/**
 * How to play a live guide channel: type "stream" fills [stream], "DAI" fills [dai]. Non-empty
 * [bundleIds] mean the channel must be bought first.
 */
data class EpgUrlResponse(
    @SerializedName("type")
    val type: String?,
    @SerializedName("stream")
    val stream: Stream?,
    @SerializedName("dai")
    val dai: Dai?,
    @SerializedName("bundleIds")
    val bundleIds: List<String>?
)
