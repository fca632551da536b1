package tv.powr.series.api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The series calls. CyteroApi extends this interface, and SeriesModule hands the CyteroApi
 * instance out as SeriesApi.
 */
interface SeriesApi {

    @GET("/v2/sites/{microsite}/series/{seriesUid}/seasons")
    fun getSeasons(
        @Path("microsite") site: String,
        @Path("seriesUid") seriesUid: String
    ): Single<SeasonsResponse>

    @GET("/v2/sites/{microsite}/series/{seriesUid}/seasons/{season}/episodes")
    fun getEpisodes(
        @Path("microsite") site: String,
        @Path("seriesUid") seriesUid: String,
        @Path("season") season: Int
    ): Single<EpisodesResponse>
}
