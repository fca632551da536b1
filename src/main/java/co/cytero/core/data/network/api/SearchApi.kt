/*
 * Declares one search endpoint per content kind: videos, movies, series, events and episodes. All
 * five take the same microsite, query text, page and limit. They differ only in the path and in
 * the item type of the returned PageResponse, so a new kind follows the same shape.
 */
package co.cytero.core.data.network.api

import co.cytero.core.data.entity.pager.PageResponse
import co.cytero.core.data.entity.search.SearchItem
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Built with Moshi on the search base URL. Pages count from 1.
 */
interface SearchApi {

    /**
     * The query text goes out as the q parameter, URL-encoded by Retrofit, with page and limit
     * sent as given.
     */
    @GET("/v2/sites/{microsite}/search/videos")
    fun searchVideos(
        @Path("microsite") microsite: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<PageResponse<SearchItem.Video>>

    @GET("/v2/sites/{microsite}/search/movies")
    fun searchMovies(
        @Path("microsite") microsite: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<PageResponse<SearchItem.Movie>>

    @GET("/v2/sites/{microsite}/search/series")
    fun searchSeries(
        @Path("microsite") microsite: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<PageResponse<SearchItem.Series>>

    /**
     * Events come back typed as SearchItem.LiveEvent.
     */
    @GET("/v2/sites/{microsite}/search/events")
    fun searchEvents(
        @Path("microsite") microsite: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<PageResponse<SearchItem.LiveEvent>>

    @GET("/v2/sites/{microsite}/search/episodes")
    fun searchEpisodes(
        @Path("microsite") microsite: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Single<PageResponse<SearchItem.Episode>>
}
