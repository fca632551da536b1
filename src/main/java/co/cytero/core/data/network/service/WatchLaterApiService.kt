/*
 * Exposes the watch-later list over WatchLaterApi: reading it, adding an item and removing one,
 * each as a Single of NetworkResult scoped to the current microsite. Impl forwards each call to
 * the API and passes the request through CommonPipelines.resultPipe. The list call returns the
 * VideoItem list as received, while save and remove ignore the response body and report
 * NetworkResult.Success(Unit).
 */
package co.cytero.core.data.network.service

import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.WatchLaterApi
import co.cytero.core.data.watchlater.AddWatchLaterRequest
import io.reactivex.Single

interface WatchLaterApiService {

    fun provideWatchLater(pageSize: Int): Single<NetworkResult<List<VideoItem>>>

    fun save(contentId: String): Single<NetworkResult<Unit>>

    fun remove(contentId: String): Single<NetworkResult<Unit>>

    class Impl(
            private val api: WatchLaterApi,
            private val pipelines: CommonPipelines,
            private val micrositeProvider: MicrositeProvider
    ) : WatchLaterApiService {

        override fun provideWatchLater(pageSize: Int): Single<NetworkResult<List<VideoItem>>> {
            // Only a page size is passed here; unlike the search calls, there is no page index.
            return pipelines.resultPipe(api.getWatchLater(micrositeProvider.microsite, pageSize)) { NetworkResult.Success(it) }
        }

        override fun save(contentId: String): Single<NetworkResult<Unit>> {
            // Adding sends the id inside an AddWatchLaterRequest body, whereas remove passes the
            // raw id.
            return pipelines.resultPipe(api.addToWatchLater(micrositeProvider.microsite, AddWatchLaterRequest(contentId))) { NetworkResult.Success(Unit) }
        }

        override fun remove(contentId: String): Single<NetworkResult<Unit>> {
            return pipelines.resultPipe(api.removeFromWatchLater(micrositeProvider.microsite, contentId)) { NetworkResult.Success(Unit) }
        }
    }

}
