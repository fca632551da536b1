/*
 * Stand-in for the PubNub SDK's access token model (com.pubnub.api.models.consumer.access_manager.v3):
 * the Maven registry does not serve the PubNub SDK. Only the members the app reads.
 */
package com.pubnub.api.models.consumer.access_manager.v3

/** A parsed access grant; [ttl] is its lifetime in minutes. */
class PNToken(
    val ttl: Long
)
