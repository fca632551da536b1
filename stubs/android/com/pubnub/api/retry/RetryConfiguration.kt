/*
 * Stand-in for the PubNub SDK's retry settings (com.pubnub.api.retry): the Maven registry does not
 * serve the PubNub SDK. Only the value the app sets.
 */
package com.pubnub.api.retry

/** How a lost connection is retried. */
sealed class RetryConfiguration {

    /** No automatic retries. */
    object None : RetryConfiguration()
}
