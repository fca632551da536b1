/*
 * Builds a chat client on demand from the current chat configuration, and yields None when no
 * configuration is available.
 */
package co.cytero.core.data.chat

import com.pubnub.api.PubNub
import io.reactivex.Scheduler
import io.reactivex.Single
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

class ChatApiProvider(
    private val chatConfigProvider: ChatConfigProvider,
    private val ioScheduler: Scheduler
) {

    /**
     * Each call creates a new PubNub client and caches nothing, so each returned ChatApi holds its
     * own client.
     */
    fun provideChatApi(): Single<Optional<ChatApi>> = chatConfigProvider.getChatConfig().map { config ->
        if (config is Some) {
            val pubNub = PubNub.create(config.value.config)
            Some(ChatApi.Impl(pubNub, ioScheduler))
        } else None
    }

}
