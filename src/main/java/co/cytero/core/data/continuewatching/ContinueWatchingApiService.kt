/*
 * Fetches the continue-watching list for the current microsite and returns it as a NetworkResult
 * Single, built through the shared result pipeline.
 */
package co.cytero.core.data.continuewatching

import co.cytero.core.api.model.VideoItems
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Single

interface ContinueWatchingApiService {

    fun requestContinueWatching(): Single<NetworkResult<VideoItems>>

    class Impl(
        private val api: ContinueWatchingApi,
        private val micrositeProvider: MicrositeProvider,
        private val pipelines: CommonPipelines
    ) : ContinueWatchingApiService {

        override fun requestContinueWatching(): Single<NetworkResult<VideoItems>> {
            // The microsite is read on every call, so each request uses the provider's value at
            // that moment.
            val request = api.getContinueWatching(micrositeProvider.microsite)

            return pipelines.resultPipe(request, 0) { NetworkResult.Success(it) }
        }
    }
}
