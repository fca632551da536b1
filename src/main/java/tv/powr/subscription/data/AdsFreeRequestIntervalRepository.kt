/*
 * Decides whether enough time has passed since the last ads-free access request to allow another.
 * The interval comes from the consumer's ads configuration. The last request time lives in
 * preferences: saveRequestTimestamp writes it, and each isRequestAllowed call reads it back.
 */
package tv.powr.subscription.data

import co.cytero.common.utils.Prefs
import co.cytero.core.data.ConsumerProvider
import io.reactivex.Single
import java.util.Date

interface AdsFreeRequestIntervalRepository {

    fun isRequestAllowed(): Single<Boolean>

    fun saveRequestTimestamp(timestamp: Date)

    class Impl(
        private val consumerProvider: ConsumerProvider,
    ): AdsFreeRequestIntervalRepository {

        override fun isRequestAllowed(): Single<Boolean> {
            return consumerProvider.getConsumer().map { consumer ->
                val interval = consumer.adsConfig?.hybridAskInterval() ?: DEFAULT_INTERVAL
                val date = Date()
                // With no saved timestamp, the request is always allowed.
                lastRequestTimestamp?.let {
                    // The interval is in seconds and the times are in milliseconds. With the
                    // default 3600, a request saved 59 minutes ago gives 3,540,000 < 3,600,000, so
                    // it is refused.
                    date.time - it.time >= interval * 1000
                } ?: true
            }
        }

        override fun saveRequestTimestamp(timestamp: Date) {
            Prefs.set(
                key = Prefs.Keys.LastAdsFreeAccessRequestDate,
                value = timestamp.time
            )
        }

        // A stored value of -1 means no request has been made yet
        private val lastRequestTimestamp: Date?
            get() = Prefs.getLong(
                key = Prefs.Keys.LastAdsFreeAccessRequestDate,
                defValue = -1
            ).let {
                if (it == -1L) null
                else it
            }?.let(::Date)

        companion object {
            private const val DEFAULT_INTERVAL: Long = 3600
        }
    }
}
