/*
 * Exposes paged fetches of the user's library movies and series as observables of NetworkResult.
 * Each Impl method reads the current microsite from the provider and calls the matching
 * MyLibraryApi endpoint with it, the page and the page size. It then hands that call to
 * CommonPipelines.resultPipe with a mapper that wraps the returned page in NetworkResult.Success.
 */
package co.cytero.core.data.myLibrary

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.MyLibraryPage
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.videoapp.api.MyLibraryApi
import io.reactivex.Observable

interface MyLibraryApiService {
    fun getMyLibraryMovies(
        channel: Channel,
        page: Int,
        pageSize: Int
    ): Observable<NetworkResult<MyLibraryPage>>

    fun getMyLibrarySeries(
        channel: Channel,
        page: Int,
        pageSize: Int
    ): Observable<NetworkResult<MyLibraryPage>>

    class Impl(
        private val api: MyLibraryApi,
        private val micrositeProvider: MicrositeProvider,
        private val pipelines: CommonPipelines
    ) : MyLibraryApiService {

        // The microsite is read on every call, so each request uses the provider's value at that
        // moment. getMyLibrarySeries below follows the same path against the series endpoint.
        override fun getMyLibraryMovies(channel: Channel, page: Int, pageSize: Int) =
            pipelines.resultPipe(
                api.getMyLibraryMovies(
                    micrositeProvider.microsite,
                    page,
                    pageSize
                ),
                0,
                mapper = { NetworkResult.Success(it) }
            )

        override fun getMyLibrarySeries(channel: Channel, page: Int, pageSize: Int) =
            pipelines.resultPipe(
                api.getMyLibrarySeries(
                    micrositeProvider.microsite,
                    page,
                    pageSize
                ),
                0,
                mapper = { NetworkResult.Success(it) }
            )
    }
}
