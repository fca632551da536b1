/*
 * Wraps a PubNub client as the chat data source. Connection state and incoming messages arrive as
 * Rx streams backed by PubNub listeners. History fetches and publishes are one-shot Observables
 * that report through NetworkResult instead of erroring. Live and stored messages both pass
 * through ChatMessage.map and have their timetoken divided by TIMESTAMP_DIVIDER, so both paths
 * yield Message values on the same time scale. Live messages for a channel only arrive after
 * subscribeToChat has been called for its ChatId.
 */
package co.cytero.core.data.chat

import co.cytero.core.data.network.NetworkResult
import com.pubnub.api.PubNub
import com.pubnub.api.PubNubException
import com.pubnub.api.models.consumer.access_manager.v3.PNToken
import io.reactivex.Observable
import io.reactivex.Scheduler
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

interface ChatApi {

    /**
     * Holds the PubNub channel name, which is passed unchanged to subscribe, unsubscribe, history
     * and publish.
     */
    data class ChatId(val value: String)

    fun isConnected(): Observable<Boolean>

    fun getNewMessage(): Observable<Message>

    fun subscribeToChat(chatId: ChatId)

    fun unsubscribeFromChat(chatId: ChatId)

    fun stop()

    fun registerToken(token: String)

    fun parseToken(token: String): Optional<PNToken>

    fun historyMessages(count: Int, chatId: ChatId): Observable<NetworkResult<List<Message>>>

    fun sendMessage(message: ChatMessageRequest, chatId: ChatId): Observable<NetworkResult<Unit>>

    class Impl(
        private val pubNub: PubNub,
        private val ioScheduler: Scheduler
    ) : ChatApi {

        /**
         * This is a cold stream, so each subscriber registers its own status listener, which is
         * removed when that subscription is disposed. It emits true for each non-error status and
         * false for each error status, and never completes on its own.
         */
        private val isConnected: Observable<Boolean> = Observable.create<Boolean> { emitter ->
            val listener = pubNub.addStatusListener { status ->
                emitter.onNext(status.isError.not())
            }
            emitter.setCancellable { pubNub.removeListener(listener) }
        }

        /**
         * Each subscriber gets its own message listener. Payloads that ChatMessage.map turns into
         * null are dropped without any emission or error.
         */
        private val newMessage: Observable<Message> = Observable.create<Message> { emitter ->
            val listener = pubNub.addMessageListener { result ->
                val message =
                    ChatMessage.map(result.message, result.userMetadata) ?: return@addMessageListener
                // A missing timetoken becomes 0. The division is integer division and truncates,
                // so 17000000000000005 / 10000 gives 1700000000000.
                emitter.onNext(Message(message, (result.timetoken ?: 0) / TIMESTAMP_DIVIDER))
            }
            emitter.setCancellable { pubNub.removeListener(listener) }
        }

        override fun isConnected(): Observable<Boolean> {
            return isConnected
        }

        override fun getNewMessage(): Observable<Message> {
            return newMessage
        }

        override fun subscribeToChat(chatId: ChatId) {
            // Only after this call does the client receive the channel's messages, which then
            // reach newMessage subscribers.
            pubNub.subscribe(listOf(chatId.value))
        }

        override fun unsubscribeFromChat(chatId: ChatId) {
            pubNub.unsubscribe(listOf(chatId.value))
        }

        override fun stop() {
            // Disconnects first, then destroys the PubNub client that this instance wraps.
            pubNub.run {
                disconnect()
                destroy()
            }
        }

        override fun registerToken(token: String) {
            pubNub.setToken(token)
        }

        /**
         * Only PubNubException is turned into None; any other exception thrown while parsing
         * reaches the caller.
         */
        override fun parseToken(token: String): Optional<PNToken> {
            return try {
                Some(pubNub.parseToken(token))
            } catch (ex: PubNubException) {
                None
            }
        }

        /**
         * Emits exactly one NetworkResult and then completes, so failures arrive as
         * NetworkResult.Error and never through onError. The list can be shorter than count,
         * because entries rejected by ChatMessage.map are skipped. subscribeOn issues the request
         * from ioScheduler.
         */
        override fun historyMessages(count: Int, chatId: ChatId): Observable<NetworkResult<List<Message>>> =
            Observable.create<NetworkResult<List<Message>>> { emitter ->
                pubNub.history(
                    channel = chatId.value,
                    start = null,
                    count = count,
                    includeTimetoken = true,
                    includeMeta = true
                )
                    .async { result ->
                        result.onFailure { ex ->
                            emitter.onNext(NetworkResult.Error(ex))
                            emitter.onComplete()
                        }
                        result.onSuccess { data ->
                            val list: List<Message> = data.messages.mapNotNull { message ->
                                val chatMessage = ChatMessage.map(message.entry, message.meta) ?: return@mapNotNull null
                                // Uses the same conversion as live messages, so history and live
                                // timestamps can be compared directly.
                                Message(chatMessage, (message.timetoken ?: 0) / TIMESTAMP_DIVIDER)
                            }
                            emitter.onNext(NetworkResult.Success(list))
                            emitter.onComplete()
                        }
                    }
            }
                .subscribeOn(ioScheduler)

        /**
         * shouldStore = true keeps the message in channel history, so historyMessages can return
         * it later. message.metadata is sent as meta, which readers pass to ChatMessage.map. Like
         * historyMessages, this emits one NetworkResult and then completes.
         */
        override fun sendMessage(
            message: ChatMessageRequest,
            chatId: ChatId
        ): Observable<NetworkResult<Unit>> = Observable.create<NetworkResult<Unit>> { emitter ->
            pubNub.publish(
                channel = chatId.value,
                message = message,
                meta = message.metadata,
                shouldStore = true,
                usePost = true
            )
                .async { result ->
                    result.onFailure { ex ->
                        emitter.onNext(NetworkResult.Error(ex))
                        emitter.onComplete()
                    }
                    result.onSuccess {
                        emitter.onNext(NetworkResult.Success(Unit))
                        emitter.onComplete()
                    }
                }
        }.subscribeOn(ioScheduler)
    }

    companion object {
        /**
         * Divisor applied to every PubNub timetoken before it is stored in a Message.
         */
        const val TIMESTAMP_DIVIDER = 10000
    }
}
