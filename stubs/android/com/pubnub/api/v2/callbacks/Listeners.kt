/*
 * Stand-in for the PubNub SDK's listeners (com.pubnub.api.v2.callbacks): the Maven registry does
 * not serve the PubNub SDK. Only the callbacks the app overrides.
 */
package com.pubnub.api.v2.callbacks

import com.pubnub.api.PubNub
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult

/** Any listener a client can add and remove. */
interface BaseListener

/** Told of connection changes. */
interface StatusListener : BaseListener {
    fun status(pubnub: PubNub, status: PNStatus)
}

/** Told of messages on the subscribed channels. */
interface EventListener : BaseListener {
    fun message(pubnub: PubNub, result: PNMessageResult)
}
