package tv.powr.liveschedule.domain.source

import io.reactivex.Observable
import tv.powr.liveschedule.domain.LiveSchedule
import tv.powr.liveschedule.domain.LiveScheduleError

/**
 * The live schedule of an asset, loaded when needed, and the failures to load it.
 */
interface LiveScheduleSource {

    val error: Observable<LiveScheduleError>

    /**
     * [isRefresh] loads the schedule again even when one is stored.
     */
    fun getLiveSchedule(assetId: String, isRefresh: Boolean = false): Observable<List<LiveSchedule>>
}
