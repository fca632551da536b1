/*
 * Registers the device for a chat. It first reads the chat config, takes its auth key as the
 * token, and then PATCHes the request to the live chat API under the current microsite.
 */
package tv.powr.chat.data.source

import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.chat.ChatApi
import co.cytero.core.data.chat.ChatConfigProvider
import io.reactivex.Single
import tv.powr.chat.data.api.LiveChatApi
import tv.powr.chat.data.api.RegisterDeviceRequest

class ChatRegistrationRepository (
    private val liveChatApi: LiveChatApi,
    private val micrositeProvider: MicrositeProvider,
    private val chatConfigProvider: ChatConfigProvider
) {
    fun registerDevice(chatId: ChatApi.ChatId): Single<String> = chatConfigProvider.getChatConfig().flatMap {
        // If there is no config or no auth key, the request is still sent, with an empty token.
        val authKey = it.toNullable()?.config?.authKey ?: ""
        liveChatApi.registerDevice(micrositeProvider.microsite, chatId.value, RegisterDeviceRequest(authKey))
    }
}
