/*
 * Pairs a chat message with a Long time value.
 */
package co.cytero.core.data.chat

data class Message(
    val item: ChatMessage,
    val time: Long
)
