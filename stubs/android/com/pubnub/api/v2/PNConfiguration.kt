/*
 * Stand-in for the PubNub SDK's client configuration (com.pubnub.api.v2): the Maven registry does
 * not serve the PubNub SDK. Only the members the app sets and reads.
 */
package com.pubnub.api.v2

import com.pubnub.api.UserId
import com.pubnub.api.retry.RetryConfiguration

/** The settings a PubNub client is created with. */
class PNConfiguration private constructor(
    val userId: UserId,
    val subscribeKey: String,
    val publishKey: String?,
    val authKey: String?,
    val retryConfiguration: RetryConfiguration
) {

    class Builder(private val userId: UserId, private val subscribeKey: String) {
        var publishKey: String? = null
        var authKey: String? = null
        var retryConfiguration: RetryConfiguration = RetryConfiguration.None

        fun build(): PNConfiguration =
            PNConfiguration(userId, subscribeKey, publishKey, authKey, retryConfiguration)
    }

    companion object {
        fun builder(userId: UserId, subscribeKey: String): Builder = Builder(userId, subscribeKey)
    }
}
