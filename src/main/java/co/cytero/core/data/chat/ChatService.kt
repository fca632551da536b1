/*
 * Wraps one chat, identified by chatId, behind a single chat API. Creation registers the device,
 * obtains the API and publishes it through a behavior subject. The history, send, new-message and
 * connection streams all switch onto that subject, so calls made before the API arrives wait for
 * it. A timer derived from the token's ttl renews the token. The chat subscription follows both
 * the UI's connect requests and network connectivity, and disposing the injected container
 * unsubscribes and stops the API.
 */
package co.cytero.core.data.chat

import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import com.pubnub.api.models.consumer.access_manager.v3.PNToken
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import tv.powr.chat.data.source.ChatRegistrationRepository
import tv.powr.koptional.Optional
import tv.powr.koptional.rxjava2.filterSome

interface ChatService {

    val newMessage: Observable<Message>

    fun historyMessages(): Observable<NetworkResult<List<Message>>>

    fun sendMessage(message: ChatMessageRequest): Observable<NetworkResult<Unit>>

    val isConnected: Observable<Boolean>

    fun connect()

    fun disconnect()

    class Impl(
        private val chatId: ChatApi.ChatId,
        private val chatApiProvider: ChatApiProvider,
        private val disposable: AddDisposable,
        private val chatRegistrationRepository: ChatRegistrationRepository,
        private val connectionSource: NetworkConnectionSource
    ) : ChatService {

        // Starts false, so the chat is not subscribed until connect() is called, even when the
        // network is up.
        private val isUiConnected = BehaviorSubject.createDefault(false)

        private val chatApiSubject: BehaviorSubject<ChatApi> = BehaviorSubject.create()

        private val tokenSubject: BehaviorSubject<Optional<PNToken>> = BehaviorSubject.create()

        init {
            // Reads the subject's current value at disposal time, so nothing is unsubscribed or
            // stopped if no API was ever published.
            disposable += Observables.doOnDispose {
                chatApiSubject.value?.unsubscribeFromChat(chatId)
                chatApiSubject.value?.stop()
            }

            val apiAndRegistration = chatRegistrationRepository.registerDevice(chatId)
                .flatMap { token ->
                    chatApiProvider.provideChatApi().map { Pair(it, token) }
                }

            disposable += apiAndRegistration.subscribeNoErrors { (opt, token) ->
                val api = opt.toNullable() ?: return@subscribeNoErrors
                api.registerToken(token)
                // The API is published before its parsed token, so the renewal pipeline's
                // withLatestFrom already has an API when the first token arrives.
                chatApiSubject.onNext(api)
                tokenSubject.onNext(api.parseToken(token))
            }

            setupDeviceRegistration()
            setupConnectionManagement()
        }

        // Each subscriber triggers its own request, and a newly published API cancels the one in
        // flight.
        override fun historyMessages(): Observable<NetworkResult<List<Message>>> =
            chatApiSubject.switchMap { it.historyMessages(HISTORY_COUNT, chatId) }

        override fun sendMessage(message: ChatMessageRequest): Observable<NetworkResult<Unit>> =
            chatApiSubject.switchMap { it.sendMessage(message, chatId) }

        // Shared, so several observers reuse one upstream subscription to the current API's
        // message stream.
        override val newMessage: Observable<Message> =
            chatApiSubject.switchMap { it.getNewMessage() }.share()

        override val isConnected: Observable<Boolean> =
            chatApiSubject.switchMap { it.isConnected() }.share()

        override fun connect() {
            isUiConnected.onNext(true)
        }

        override fun disconnect() {
            isUiConnected.onNext(false)
        }

        private fun setupDeviceRegistration() {
            // A new ttl restarts the interval, and a renewal with the same ttl keeps the running
            // timer; the first renewal fires after one full period, not at once.
            disposable += tokenSubject.filterSome()
                .map { it.ttl }
                .distinctUntilChanged()
                .switchMap { ttlInMinutes ->
                    Observable.interval(calculateTtlInMilliseconds(ttlInMinutes), TimeUnit.MILLISECONDS)
                }
                .flatMapSingle {
                    chatRegistrationRepository.registerDevice(chatId)
                }
                .withLatestFrom(chatApiSubject) { token, api -> token to api }
                .subscribeNoErrors { (token, api) ->
                    api.registerToken(token)
                    tokenSubject.onNext(api.parseToken(token))
                }
        }

        /**
         * Multiplex ui based connection events with network connection status.
         */
        private fun setupConnectionManagement() {
            // Only the first published API ever gets connection management; later APIs are ignored
            // here.
            disposable += chatApiSubject.take(1) // we need the api only once
                .flatMap { api ->
                    val isConnected = connectionSource.isConnected()
                    // Nothing is subscribed until the network source emits at least once;
                    // distinctUntilChanged avoids repeated subscribe or unsubscribe calls for the
                    // same state.
                    Observable.combineLatest(isUiConnected, isConnected, BiFunction { uiConnected, isNetworkConnected -> uiConnected && isNetworkConnected })
                        .distinctUntilChanged()
                        .map { isConnected -> isConnected to api }
                }
                .subscribeNoErrors { (isConnected, api) ->
                    if (isConnected) {
                        api.subscribeToChat(chatId)
                    } else {
                        api.unsubscribeFromChat(chatId)
                    }
                }
        }

        // Renews ahead of expiry: a ttl of 60 gives 55 minutes (3,300,000 ms), a ttl of 3 gives 2
        // minutes (120,000 ms), and a ttl of 1 or less, including zero or negative values, gives
        // 30,000 ms.
        private fun calculateTtlInMilliseconds(ttlInMinutes: Long): Long {
            val ttlFraction = when {
                ttlInMinutes > 5 -> (ttlInMinutes - 5).toFloat()
                ttlInMinutes <= 1 -> 0.5f
                else -> (ttlInMinutes - 1).toFloat()
            }
            return (ttlFraction * 60 * 1000).toLong()
        }

        private companion object {
            @Deprecated("fetch history?")
            const val HISTORY_COUNT = 100
        }
    }
}
