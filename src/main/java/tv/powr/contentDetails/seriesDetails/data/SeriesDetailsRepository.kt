/*
 * Turns lookups of a series, its extras, seasons and episodes into Rx streams that report failure
 * as None or an empty list instead of an error. Seasons and episodes keep only the data of a
 * NetworkResult.Success.
 */
package tv.powr.contentDetails.seriesDetails.data

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Observable
import io.reactivex.Single
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.series.domain.SeriesRepository
import tv.powr.series.domain.models.Season

class SeriesDetailsRepository(
    private val dataRepository: IDataRepository,
    private val seriesRepository: SeriesRepository
) {

    /**
     * The cast widens Some to Optional so that onErrorReturnItem can emit None in the same type
     * when the lookup fails.
     */
    fun getSeries(id: VideoId): Single<Optional<VideoItem>> = dataRepository.getSeries(id.id)
        .map { Some(it) as Optional<VideoItem> }
        .onErrorReturnItem(None)

    fun getSeriesExtras(id: VideoId): Single<List<VideoItem>> {
        return dataRepository.getSeriesExtras(id.id).onErrorReturn {
            emptyList()
        }
    }

    fun getSeasons(id: VideoId): Observable<List<Season>> {
        // A non-Success result becomes an empty list, so callers cannot tell a failed load from a
        // series without seasons; an error signal from getSeasons itself is not caught here.
        return seriesRepository.getSeasons(id.id).map { networkResult ->
            when (networkResult) {
                is NetworkResult.Success -> networkResult.data
                else -> emptyList()
            }
        }
    }

    fun getEpisodes(id: VideoId, seasonNumber: Int): Observable<List<VideoItem>> {
        return seriesRepository.getEpisodes(id.id, seasonNumber, false).map { networkResult ->
            when (networkResult) {
                is NetworkResult.Success -> networkResult.data
                else -> emptyList()
            }
        }
    }
}
