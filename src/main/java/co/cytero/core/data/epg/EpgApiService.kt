/*
 * Calls the guide (EPG) endpoints through CyteroApi for the current microsite, passing each
 * request, together with a function that turns its reply into a NetworkResult, to
 * CommonPipelines.resultPipe.
 */
package co.cytero.core.data.epg

import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.videoapp.api.CyteroApi
import io.reactivex.Single

interface EpgApiService {

    fun fetchEpg(epgId: String): Single<NetworkResult<GetEpgResponse>>

    fun saveWatchedChannel(channelId: EpgChannelId): Single<NetworkResult<Unit>>

    /**
     * source is sent with every watched-channel record, alongside the channel id.
     */
    class Impl(
        private val api: CyteroApi,
        private val micrositeProvider: MicrositeProvider,
        private val pipelines: CommonPipelines,
        private val source: String
    ) : EpgApiService {

        // The microsite is read on each call.
        override fun fetchEpg(epgId: String): Single<NetworkResult<GetEpgResponse>> {
            // A loaded guide is handed back unchanged as a Success.
            return pipelines.resultPipe(
                api.loadEpg(micrositeProvider.microsite, epgId)
            ) { NetworkResult.Success(it) }
        }

        // The reply is dropped: only success or failure is reported.
        override fun saveWatchedChannel(channelId: EpgChannelId): Single<NetworkResult<Unit>> {
            // The channel is sent by its raw id string.
            return pipelines.resultPipe(
                api.saveWatchedChannel(micrositeProvider.microsite, WatchedChannelRequest(channelId.id, source))
            ) { NetworkResult.Success(Unit) }
        }
    }
}
