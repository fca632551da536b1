/*
 * Exposes the movie and its extras from IDataRepository as Singles that recover from errors: a
 * failed movie fetch yields None and failed extras yield an empty list.
 */
package tv.powr.contentDetails.movieDetails.data

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.VideoId
import io.reactivex.Single
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

/**
 * Repository class which will contain reading methods to provide
 * the details and movie extras
 */
class MovieDetailsRepository(private val dataRepository: IDataRepository) {

    fun getMovie(id: VideoId): Single<Optional<VideoItem>> =
        dataRepository.getMovie(id.id).map {
            // The cast widens Some to Optional so the mapped Single can also emit None from
            // onErrorReturnItem.
            Some(it) as Optional<VideoItem>
        }.onErrorReturnItem(None)

    /**
     * Callers cannot tell an error from a movie with no extras.
     */
    fun getMovieExtras(id: VideoId): Single<List<VideoItem>> =
        dataRepository.getMovieExtras(id.id)
            .onErrorReturn { listOf() }

}
