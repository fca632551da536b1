/*
 * Fetches the live schedule for one asset and wraps the parsed body in a network result through
 * the shared request pipeline.
 */
package tv.powr.liveschedule.data.api

import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Single

class NetworkLiveScheduleService(
    private val api: LiveScheduleApi,
    private val pipelines: CommonPipelines,
    private val settings: ApplicationSettings
) : LiveScheduleApiService {

    override fun getLiveSchedule(assetId: String): Single<NetworkResult<ApiLiveSchedule>> {
        // The microsite from settings is sent with the asset id, so each request is scoped to the
        // configured site.
        return pipelines.resultPipe(api.getLiveEvents(settings.microsite, assetId), 0) { NetworkResult.Success(it) }
    }
}
