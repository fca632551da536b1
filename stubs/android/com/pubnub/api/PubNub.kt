/*
 * Stand-in for the PubNub SDK's client (com.pubnub.api): the Maven registry does not serve the
 * PubNub SDK. Only the members the app calls. Channels live in this process: clients created with
 * the same subscribe key share them, so a message published by one reaches every subscriber and is
 * kept for history. No access manager runs here, so no grant token can be parsed.
 */
package com.pubnub.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.access_manager.v3.PNToken
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.v2.PNConfiguration
import com.pubnub.api.v2.callbacks.BaseListener
import com.pubnub.api.v2.callbacks.EventListener
import com.pubnub.api.v2.callbacks.StatusListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** The user a client acts as. */
data class UserId(val value: String)

class PubNubException(message: String) : Exception(message)

/** A request run off the caller's thread; [async] hands its outcome to the callback. */
class Endpoint<T> internal constructor(private val action: () -> T) {
    fun async(callback: (Result<T>) -> Unit) {
        PubNub.executor.execute { callback(runCatching(action)) }
    }
}

class PNPublishResult(val timetoken: Long)

class PNHistoryItemResult(val entry: JsonElement, val meta: JsonElement?, val timetoken: Long?)

class PNHistoryResult(val messages: List<PNHistoryItemResult>)

class PubNub private constructor(val configuration: PNConfiguration) {

    private class Stored(val entry: JsonElement, val meta: JsonElement?, val timetoken: Long)

    private val listeners = CopyOnWriteArrayList<BaseListener>()
    private val channels = mutableSetOf<String>()

    fun addListener(listener: StatusListener) {
        listeners.add(listener)
    }

    fun addListener(listener: EventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BaseListener) {
        listeners.remove(listener)
    }

    /** Joins the channels; status listeners are told the connection is up. */
    fun subscribe(channels: List<String>) {
        synchronized(this.channels) { this.channels.addAll(channels) }
        synchronized(clients) { if (this !in clients) clients.add(this) }
        val status = PNStatus(isError = false, affectedChannels = channels)
        executor.execute { listeners.filterIsInstance<StatusListener>().forEach { it.status(this, status) } }
    }

    fun unsubscribe(channels: List<String>) {
        synchronized(this.channels) { this.channels.removeAll(channels.toSet()) }
    }

    /** Leaves every channel. */
    fun disconnect() {
        synchronized(channels) { channels.clear() }
    }

    /** Leaves every channel and drops the listeners; the client is not used again. */
    fun destroy() {
        disconnect()
        listeners.clear()
        synchronized(clients) { clients.remove(this) }
    }

    /** The grant token the client sends with its requests. */
    private var grantToken: String? = null

    fun setToken(token: String) {
        grantToken = token
    }

    fun parseToken(token: String): PNToken {
        throw PubNubException("Access manager tokens cannot be parsed by this stand-in")
    }

    /**
     * The newest [count] stored messages of the channel older than [start] (any age when null),
     * oldest first.
     */
    fun history(
        channel: String,
        start: Long?,
        count: Int,
        includeTimetoken: Boolean,
        includeMeta: Boolean
    ): Endpoint<PNHistoryResult> = Endpoint {
        val stored = synchronized(history) { history[key(channel)].orEmpty().toList() }
        PNHistoryResult(
            stored.filter { start == null || it.timetoken < start }
                .takeLast(count)
                .map {
                    PNHistoryItemResult(
                        it.entry,
                        it.meta.takeIf { includeMeta },
                        it.timetoken.takeIf { includeTimetoken })
                }
        )
    }

    /** Sends the message to every client subscribed to the channel; [shouldStore] keeps it for history. */
    fun publish(
        channel: String,
        message: Any,
        meta: Any?,
        shouldStore: Boolean,
        usePost: Boolean
    ): Endpoint<PNPublishResult> = Endpoint {
        if (configuration.publishKey.isNullOrBlank()) throw PubNubException("No publish key")
        val entry = gson.toJsonTree(message)
        val metaJson = meta?.let { gson.toJsonTree(it) }
        val timetoken = System.currentTimeMillis() * TIMETOKEN_PER_MILLISECOND
        if (shouldStore) {
            synchronized(history) { history.getOrPut(key(channel)) { mutableListOf() }.add(Stored(entry, metaJson, timetoken)) }
        }
        val receivers = synchronized(clients) {
            clients.filter { it.configuration.subscribeKey == configuration.subscribeKey && it.isSubscribed(channel) }
        }
        val result = PNMessageResult(channel, entry, metaJson, timetoken)
        receivers.forEach { client ->
            client.listeners.filterIsInstance<EventListener>().forEach { it.message(client, result) }
        }
        PNPublishResult(timetoken)
    }

    private fun isSubscribed(channel: String) = synchronized(channels) { channel in channels }

    private fun key(channel: String) = configuration.subscribeKey to channel

    companion object {
        private const val TIMETOKEN_PER_MILLISECOND = 10_000L

        private val gson = Gson()
        private val clients = mutableListOf<PubNub>()
        private val history = mutableMapOf<Pair<String, String>, MutableList<Stored>>()

        internal val executor = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "pubnub-stand-in").apply { isDaemon = true }
        }

        fun create(configuration: PNConfiguration): PubNub = PubNub(configuration)
    }
}
