/*
 * Turns a chat message and its metadata, both parsed Gson JSON, into a ChatMessage, or null when
 * the message cannot be used. The message must be a JSON object whose username and value are
 * primitives. The user id is optional and becomes an empty string when absent or JSON null. The
 * metadata is mapped on its own, and only its verified flag is kept.
 */
package co.cytero.core.data.chat

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

data class ChatMessage(
    val userId: String,
    val username: String,
    val value: String,
    val metadata: Metadata?
) {
    companion object {
        fun map(message: JsonElement, metadata: JsonElement?): ChatMessage? {
            if (message !is JsonObject) {
                return null
            }
            val username = message.get("username")
            val userId = message.get("powrUserId")
            val value = message.get("value")
            // A missing key gives null here and fails this check, so messages without a username
            // or value are dropped.
            if (username is JsonPrimitive && value is JsonPrimitive) {
                return ChatMessage(
                    userId = userId?.takeUnless { it.isJsonNull }?.asString ?: "",
                    username = username.asString,
                    value = value.asString,
                    metadata = mapMetadata(metadata)
                )
            }

            return null
        }

        private fun mapMetadata(metadata: JsonElement?): Metadata? {
            if (metadata is JsonObject) {
                val verified = metadata.get("verified")

                // A metadata object without a verified key yields an unverified Metadata.
                return Metadata(isVerified = verified?.asBoolean ?: false)
            }

            return null
        }
    }

    data class Metadata(
        val isVerified: Boolean = false
    )
}
