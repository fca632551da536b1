/*
 * Extension functions that register a Kotlin lambda on a PubNub client as a status or message
 * listener. Each adds the listener and returns it, so the caller holds the object that was
 * registered.
 */
package co.cytero.core.data.chat

import com.pubnub.api.PubNub
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.v2.callbacks.EventListener
import com.pubnub.api.v2.callbacks.StatusListener

fun PubNub.addStatusListener(callback: (PNStatus) -> Unit): StatusListener {
    val listener = object : StatusListener {
        override fun status(pubnub: PubNub, status: PNStatus) {
            callback(status)
        }
    }
    addListener(listener)
    return listener
}

/**
 * Only message events reach the callback; other EventListener methods keep their default behavior.
 */
fun PubNub.addMessageListener(callback: (PNMessageResult) -> Unit): EventListener {
    val listener = object : EventListener {
        override fun message(pubnub: PubNub, result: PNMessageResult) {
            callback(result)
        }
    }
    addListener(listener)
    return listener
}
