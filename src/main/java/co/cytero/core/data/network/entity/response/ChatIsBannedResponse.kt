package co.cytero.core.data.network.entity.response

import com.google.gson.annotations.SerializedName

/**
 * A missing "isBanned" reads as false. [until] is when the ban ends, null for a ban without end.
 */
data class ChatIsBannedResponse(
    @SerializedName("isBanned")
    val isBanned: Boolean,
    @SerializedName("until")
    val until: Long?
)
