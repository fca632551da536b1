package tv.powr.series.domain

import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Observable
import io.reactivex.Single
import tv.powr.series.domain.models.Season

/**
 * Seasons and episodes of series, read from a local store first and from the network otherwise.
 */
interface SeriesRepository {

    fun getSeasons(seriesUid: String): Observable<NetworkResult<List<Season>>>

    /**
     * [shouldRefresh] drops the stored episodes of the season and loads them again.
     */
    fun getEpisodes(
        seriesUid: String,
        seasonNumber: Int,
        shouldRefresh: Boolean
    ): Observable<NetworkResult<List<VideoItem>>>

    fun getEpisode(
        seriesUid: String,
        seasonNumber: Int,
        episodeUid: String
    ): Single<NetworkResult<VideoItem>>
}
