/*
 * Wraps the search endpoints of SearchApi so each content kind (videos, movies, series, live
 * events and episodes) comes back as a Single of NetworkResult holding a PageResponse. Each Impl
 * method passes four things to the matching SearchApi call: the current microsite from
 * MicrositeProvider, the caller's query and page, and a fixed page size. It then hands that
 * request to CommonPipelines.resultPipe with a mapper that wraps the response body in
 * NetworkResult.Success. The microsite is read at each call rather than stored in the service.
 */
package co.cytero.core.data.network.service

import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.entity.pager.PageResponse
import co.cytero.core.data.entity.search.SearchItem
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.SearchApi
import io.reactivex.Single

interface SearchApiService {

    fun searchVideos(query: String, page: Int): Single<NetworkResult<PageResponse<SearchItem.Video>>>

    fun searchMovies(query: String, page: Int): Single<NetworkResult<PageResponse<SearchItem.Movie>>>

    fun searchSeries(query: String, page: Int): Single<NetworkResult<PageResponse<SearchItem.Series>>>

    fun searchEvents(query: String, page: Int): Single<NetworkResult<PageResponse<SearchItem.LiveEvent>>>

    fun searchEpisodes(query: String, page: Int): Single<NetworkResult<PageResponse<SearchItem.Episode>>>

    /**
     * Holds no state beyond its three collaborators, and each method builds a fresh request.
     */
    class Impl(
            private val api: SearchApi,
            private val pipelines: CommonPipelines,
            private val micrositeProvider: MicrositeProvider
    ) : SearchApiService {

        override fun searchVideos(query: String, page: Int): Single<NetworkResult<PageResponse<SearchItem.Video>>> {
            // The mapper only covers the success body and passes the whole PageResponse through,
            // so any error handling is left to resultPipe.
            return pipelines.resultPipe(api.searchVideos(micrositeProvider.microsite, query, page, DEFAULT_LIMIT)) { NetworkResult.Success(it) }
        }

        override fun searchMovies(query: String, page: Int): Single<NetworkResult<PageResponse<SearchItem.Movie>>> {
            return pipelines.resultPipe(api.searchMovies(micrositeProvider.microsite, query, page, DEFAULT_LIMIT)) { NetworkResult.Success(it) }
        }

        override fun searchSeries(query: String, page: Int): Single<NetworkResult<PageResponse<SearchItem.Series>>> {
            return pipelines.resultPipe(api.searchSeries(micrositeProvider.microsite, query, page, DEFAULT_LIMIT)) { NetworkResult.Success(it) }
        }

        override fun searchEvents(query: String, page: Int): Single<NetworkResult<PageResponse<SearchItem.LiveEvent>>> {
            return pipelines.resultPipe(api.searchEvents(micrositeProvider.microsite, query, page, DEFAULT_LIMIT)) { NetworkResult.Success(it) }
        }

        override fun searchEpisodes(query: String, page: Int): Single<NetworkResult<PageResponse<SearchItem.Episode>>> {
            return pipelines.resultPipe(api.searchEpisodes(micrositeProvider.microsite, query, page, DEFAULT_LIMIT)) { NetworkResult.Success(it) }
        }

        private companion object {
            /**
             * Every search asks for 20 items per page, whatever the content kind, and callers
             * cannot change this.
             */
            const val DEFAULT_LIMIT = 20
        }


    }

}
