package co.cytero.core.data.epg

import com.google.gson.annotations.SerializedName

/**
 * The live channel the user watched, with the app's source name.
 */
data class WatchedChannelRequest(
    @SerializedName("channelId") val channelId: String,
    @SerializedName("source") val source: String
)
