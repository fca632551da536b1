/*
 * Keeps one BehaviorSubject per asset id in a map guarded by a single lock, so a reader gets the
 * latest schedule at once and then every later change. put pushes into the same subject that
 * getLiveSchedule hands out, and the subject is created on first use with an empty list.
 */
package tv.powr.liveschedule.data.source

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import tv.powr.liveschedule.domain.LiveSchedule
import tv.powr.liveschedule.domain.source.LiveScheduleDataSource

class LiveScheduleInMemoryDataSource(
    private val scheduler: Scheduler
) : LiveScheduleDataSource {

    private val lock = Any()
    private val cache: MutableMap<String, BehaviorSubject<List<LiveSchedule>>> = mutableMapOf()

    override fun getLiveSchedule(assetId: String): Observable<List<LiveSchedule>> {
        // defer moves the map lookup to subscription time, so new subscribers pick up a subject
        // that replaced a terminated one.
        return Observable.defer<List<LiveSchedule>> {
            synchronized(lock) {
                getCache(assetId)
            }
        }.subscribeOn(scheduler)
    }

    override fun put(assetId: String, schedule: List<LiveSchedule>) {
        synchronized(lock) {
            getCache(assetId).apply {
                // Skips a list equal to the current value, so subscribers get no repeated
                // emission.
                if (value != schedule) {
                    onNext(schedule)
                }
            }
        }
    }

    // A terminated subject can no longer emit, so it is replaced with a fresh one.
    private fun getCache(assetId: String): BehaviorSubject<List<LiveSchedule>> {
        return (cache[assetId]
            ?: BehaviorSubject.createDefault<List<LiveSchedule>>(emptyList()).apply {
                cache[assetId] = this
            }).let { subject ->
                when {
                    subject.hasThrowable() || subject.hasComplete() -> {
                        BehaviorSubject.createDefault<List<LiveSchedule>>(emptyList()).apply {
                            cache[assetId] = this
                        }
                    }
                    else -> subject
                }
            }
    }
}
