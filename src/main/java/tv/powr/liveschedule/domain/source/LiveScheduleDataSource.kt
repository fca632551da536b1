package tv.powr.liveschedule.domain.source

import io.reactivex.Observable
import tv.powr.liveschedule.domain.LiveSchedule

/**
 * Stored live schedules per asset id. Readers get the stored schedule and every later change; an
 * asset with nothing stored reads as an empty list.
 */
interface LiveScheduleDataSource {

    fun getLiveSchedule(assetId: String): Observable<List<LiveSchedule>>

    fun put(assetId: String, schedule: List<LiveSchedule>)
}

/**
 * `source[assetId] = schedule` stores the schedule.
 */
operator fun LiveScheduleDataSource.set(assetId: String, schedule: List<LiveSchedule>) =
    put(assetId, schedule)
