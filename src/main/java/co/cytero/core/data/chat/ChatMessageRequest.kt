/*
 * Gson request body for sending a chat message, with fixed wire keys; metadata is transient, so
 * Gson leaves it out.
 */
package co.cytero.core.data.chat

import com.google.gson.annotations.SerializedName

data class ChatMessageRequest(
    @SerializedName("username") private val username: String,
    @SerializedName("powrUserId") private val userId: String,
    @SerializedName("value") private val message: String,
    @Transient val metadata: Metadata,

    ) {

    /**
     * Initialized in the class body, so every serialized request carries the type "message".
     */
    @SerializedName("type") private val type: String = "message"

    data class Metadata(
        @SerializedName("verified") private val isVerified:Boolean = false
    )
}
