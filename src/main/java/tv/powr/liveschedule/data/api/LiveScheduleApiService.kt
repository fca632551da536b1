/*
 * Service over the live schedule endpoint; it takes only the asset id and returns a NetworkResult.
 */
package tv.powr.liveschedule.data.api

import co.cytero.core.data.network.NetworkResult
import io.reactivex.Single

interface LiveScheduleApiService {

    fun getLiveSchedule(assetId: String): Single<NetworkResult<ApiLiveSchedule>>
}
