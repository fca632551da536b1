package tv.powr.liveschedule.domain.source

import co.cytero.core.data.network.NetworkResult
import io.reactivex.Single
import tv.powr.liveschedule.domain.LiveSchedule

/**
 * Loads the live schedule of an asset from the back end.
 */
interface LiveScheduleNetworkSource {

    fun requestLiveSchedule(assetId: String): Single<NetworkResult<List<LiveSchedule>>>
}
