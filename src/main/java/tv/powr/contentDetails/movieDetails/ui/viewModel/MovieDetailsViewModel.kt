/*
 * Builds a stream of screen states for one movie's detail page from three sources: the movie
 * record, its extras, and the viewer's watch progress. The movie and the extras are merged into
 * one view model. Progress is re-read each time the progress repository signals a reload, and each
 * re-read rebuilds the whole state. The stream is exposed as a Flow.
 */
package tv.powr.contentDetails.movieDetails.ui.viewModel

import androidx.lifecycle.ViewModel
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.core.data.entity.VideoId
import co.cytero.extenstions.rx2.Observables
import co.cytero.videoapp.repositories.progress.VideoHistoryProgressRepository
import co.cytero.videoapp.util.FormatUtil
import kotlinx.coroutines.flow.Flow
import tv.powr.compose.model.PlayButtonStatus
import tv.powr.compose.model.ThumbnailViewData
import tv.powr.compose.ui.utils.toFlow
import tv.powr.contentDetails.movieDetails.data.MovieDetailsRepository
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional

class MovieDetailsViewModel(
    movieId: VideoId,
    private val movieDetailsRepository: MovieDetailsRepository,
    private val videoHistoryProgressRepository: VideoHistoryProgressRepository
) : ViewModel() {

    /**
     * The state stream emits Data on success. It emits Error when the movie is absent or when any
     * source fails.
     */
    sealed class State {
        object Loading : State()
        data class Data(val data: MovieViewData) : State()
        object Error : State()
    }

    data class MovieViewData(
        val contentId: VideoId,
        val title: String,
        val description: String?,
        val cast: List<String>,
        val creators: List<String>,
        val directors: List<String>,
        val genres: List<String>,
        val releaseYear: Int?,
        val mpaa: String?,
        val poster: Thumbnail?,
        val extras: List<ThumbnailViewData>,
        val trailerId: VideoId?,
        val playStatus: PlayButtonStatus
    )

    /**
     * combineLatest emits only after every source has emitted once. startWith(Unit) gives the
     * progress source an immediate value, so the first state does not wait for a reload. An empty
     * movie Optional, or any upstream error, maps to State.Error.
     */
    val state: Flow<State> = Observables
        .combineLatest(
            movieDetailsRepository.getMovie(movieId).toObservable(),
            movieDetailsRepository.getMovieExtras(movieId).toObservable(),
            videoHistoryProgressRepository.reloaded()
                .startWith(Unit)
                .map { videoHistoryProgressRepository.getProgressState(movieId).toOptional() }
        ) { movie, extras, progressOptional ->
            val movieData = movie.toNullable() ?: return@combineLatest State.Error

            val extrasViewData = extras.map { extra ->
                ThumbnailViewData(
                    VideoId(extra.uid),
                    extra.title.orEmpty(),
                    FormatUtil.formatSubtitle(extra),
                    extra.description,
                    null,
                    extra.thumbnail
                )
            }

            // The trailer is the first extra flagged isTrailer, and it also stays in the extras
            // list. If no extra is flagged, trailerId is null.
            val trailer = extras.firstOrNull { it.isTrailer }

            // A missing movieData block leaves every list empty and every optional field null. A
            // release year of 0 or less also becomes null, so a year of 0 is never shown.
            val movieViewData = MovieViewData(
                contentId = VideoId(movieData.uid),
                title = movieData.title.orEmpty(),
                description = movieData.description,
                cast = movieData.movieData?.cast?.toList() ?: emptyList(),
                creators = movieData.movieData?.creators?.toList() ?: emptyList(),
                directors = movieData.movieData?.directors?.toList() ?: emptyList(),
                genres = movieData.movieData?.genres?.toList() ?: emptyList(),
                releaseYear = movieData.movieData?.releaseYear?.takeIf { it > 0 },
                mpaa = movieData.movieData?.mpaa,
                poster = movieData.movieData?.poster,
                extras = extrasViewData,
                trailerId = trailer?.uid?.let { VideoId(it) },
                playStatus = mapProgressState(progressOptional)
            )

            State.Data(movieViewData)
        }
        .onErrorReturnItem(State.Error)
        .toFlow()

    /**
     * Returns Resume only when progress exists and is not finished. Both finished progress and no
     * progress give Play.
     */
    private fun mapProgressState(progressState: Optional<out IProgressState>): PlayButtonStatus =
        when (progressState) {
            is Some -> {
                if (progressState.value.isFinished()) {
                    PlayButtonStatus.Play
                } else {
                    PlayButtonStatus.Resume
                }
            }
            else -> PlayButtonStatus.Play
        }
}
