/*
 * Produces the EPG time grid as twelve consecutive 30-minute slot starts anchored to the current
 * slot, and recomputes it from the clock on every emission.
 */
package co.cytero.core.data.epg

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.TimeProvider
import io.reactivex.Observable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

interface TimelineProvider {

    fun provideTimeline(): Observable<Timeline>

    class Impl(
        private val timeProvider: TimeProvider,
        private val schedulers: SchedulersSet,
    ) : TimelineProvider {

        // Emits a timeline right away, then again at each interval boundary
        override fun provideTimeline(): Observable<Timeline> =
            Observable.interval(
                INTERVAL_DURATION - timeProvider.getTimestamp() % INTERVAL_DURATION,
                INTERVAL_DURATION,
                TimeUnit.MILLISECONDS,
                schedulers.computation,
            ).startWith(0L)
                .map { createTimeLine() }

        private fun createTimeLine(): Timeline {
            val currentTime = timeProvider.getTimestamp()
            // Rounds the current time down to its slot. For example, 4,000,000 ms minus 4,000,000
            // % 1,800,000 gives 3,600,000, so the slots begin there and step by 1,800,000 ms.
            val firstInterval = currentTime - currentTime % INTERVAL_DURATION

            val intervals = ArrayList<Long>(NUMBER_OF_INTERVALS)
            for (index in 0 until NUMBER_OF_INTERVALS) {
                intervals.add(firstInterval + index * INTERVAL_DURATION)
            }

            return Timeline(intervals)
        }

        companion object {
            private const val INTERVAL_DURATION = 30 * 60 * 1000L
            private const val NUMBER_OF_INTERVALS = 12
        }
    }

    data class Timeline(
        val intervals: List<Long>,
    ) {
        /**
         * Both values are slot start times, so end is the start of the last slot, 5.5 hours after
         * start, not the end of the covered window.
         */
        val start = intervals.first()
        val end = intervals.last()
    }
}
