/*
 * Stand-in for the PubNub SDK's status model (com.pubnub.api.models.consumer): the Maven registry
 * does not serve the PubNub SDK. Only the members the app reads.
 */
package com.pubnub.api.models.consumer

/** A connection change; [isError] when the client lost or could not make the connection. */
class PNStatus(
    val isError: Boolean,
    val affectedChannels: List<String>
)
