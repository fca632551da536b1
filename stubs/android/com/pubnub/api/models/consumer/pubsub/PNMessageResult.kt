/*
 * Stand-in for the PubNub SDK's message model (com.pubnub.api.models.consumer.pubsub): the Maven
 * registry does not serve the PubNub SDK. Only the members the app reads.
 */
package com.pubnub.api.models.consumer.pubsub

import com.google.gson.JsonElement

/** A message published on a subscribed channel, with its publisher's metadata. */
class PNMessageResult(
    val channel: String,
    val message: JsonElement,
    val userMetadata: JsonElement?,
    val timetoken: Long?
)
