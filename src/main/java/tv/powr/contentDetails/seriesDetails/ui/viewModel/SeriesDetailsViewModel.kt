/*
 * Builds the series details screen by joining four sources: the series record, its extras, the
 * viewer's progress and the season list. Each time any source emits, a new State is produced, and
 * every progress reload counts as an emission. The state stream is set up once at construction for
 * seriesId. Any error in the joined chain ends it with State.Error. Season and extras tabs load on
 * demand through content(), which emits Loading before its Data or Error, and mapProgressState
 * turns progress into the play button status.
 */
package tv.powr.contentDetails.seriesDetails.ui.viewModel

import androidx.lifecycle.ViewModel

import co.cytero.core.api.model.Thumbnail
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.core.data.entity.VideoId
import co.cytero.extenstions.rx2.Observables
import co.cytero.videoapp.repositories.progress.VideoHistoryProgressRepository
import co.cytero.videoapp.util.FormatUtil

import io.reactivex.Observable

import kotlinx.coroutines.flow.Flow

import tv.powr.compose.model.PlayButtonStatus
import tv.powr.compose.model.ThumbnailViewData
import tv.powr.compose.ui.utils.toFlow
import tv.powr.contentDetails.seriesDetails.data.SeriesDetailsRepository
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional

class SeriesDetailsViewModel(
    private val seriesId: VideoId,
    private val seriesDetailsRepository: SeriesDetailsRepository,
    private val videoHistoryProgressRepository: VideoHistoryProgressRepository
) : ViewModel() {

    sealed class State {
        object Loading : State()
        data class Data(val data: SeriesViewData) : State()
        object Error : State()
    }

    sealed class Content {
        data class Season(
            val title: String,
            val number: Int
        ) : Content()

        object Extras : Content()
    }

    sealed class ContentState {
        object Loading : ContentState()
        object Error : ContentState()
        data class Data(val data: List<ThumbnailViewData>) : ContentState()
    }

    data class SeriesViewData(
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
        val content: List<Content>,
        val trailerId: VideoId?,
        val playStatus: PlayButtonStatus
    )

    /**
     * The four lambda arguments arrive in source order: series, extras, progress and seasons.
     */
    val state = Observables.combineLatest(
        seriesDetailsRepository.getSeries(seriesId).toObservable(),
        seriesDetailsRepository.getSeriesExtras(seriesId).toObservable(),
        videoHistoryProgressRepository.reloaded().startWith(Unit).map {
            /**
             * startWith(Unit) makes progress read once right away rather than only after the first
             * reload. toOptional carries a missing progress state through the stream as an empty
             * Optional.
             */
            videoHistoryProgressRepository.getProgressState(seriesId).toOptional()
        },
        seriesDetailsRepository.getSeasons(seriesId)
            .flatMap { seasons ->
                val seasonsData = seasons.map {
                    Content.Season(it.title.orEmpty(), it.number)
                }
                // With no seasons, the empty list is emitted at once, and playStatus later becomes
                // None.
                val firstSeason = seasonsData.firstOrNull() ?: return@flatMap Observable.just(seasonsData)
                // The season list is emitted only once the first season's episodes have loaded
                seriesDetailsRepository.getEpisodes(seriesId, firstSeason.number).map {
                    seasonsData
                }
            }
    ) { series, extras, historyProgress, seasons ->
        (series.toNullable() ?: return@combineLatest State.Error).let {
            val viewData = SeriesViewData(
                contentId = VideoId(it.uid),
                title = it.title.orEmpty(),
                description = it.description,
                cast = it.movieData?.cast?.toList().orEmpty(),
                creators = it.movieData?.creators?.toList().orEmpty(),
                directors = it.movieData?.directors?.toList().orEmpty(),
                genres = it.movieData?.genres?.toList().orEmpty(),
                releaseYear = it.movieData?.releaseYear?.takeIf { it > 0 },
                mpaa = it.movieData?.mpaa,
                poster = it.movieData?.poster,
                content = seasons + if (extras.isNotEmpty()) listOf(Content.Extras) else emptyList(),
                trailerId = extras.firstOrNull { extra -> extra.isTrailer() }?.uid?.let { trailerId -> VideoId(trailerId) },
                playStatus = if (seasons.isEmpty()) PlayButtonStatus.None else mapProgressState(
                    historyProgress
                )
            )
            State.Data(viewData)
        }
    }
        .onErrorReturnItem(State.Error)
        .toFlow()

    /**
     * Maps a season's episodes or the series extras to thumbnail rows, with empty titles in place
     * of null ones.
     */
    fun content(content: Content): Flow<ContentState> {
        return when (content) {
            // Extras are fetched again here, apart from the fetch in the state stream.
            Content.Extras -> seriesDetailsRepository.getSeriesExtras(seriesId)
                .toObservable()
            is Content.Season -> seriesDetailsRepository.getEpisodes(seriesId, content.number)
        }
            .map<ContentState> { items ->
                ContentState.Data(
                    items.map {
                        ThumbnailViewData(
                            VideoId(it.uid),
                            it.title.orEmpty(),
                            FormatUtil.formatSubtitle(it),
                            it.description,
                            null,
                            it.thumbnail
                        )
                    }
                )
            }
            .startWith(ContentState.Loading)
            .onErrorReturn { ContentState.Error }
            .toFlow()
    }

    /**
     * No progress gives Play, finished progress also gives Play, and only unfinished progress
     * gives Resume.
     */
    private fun mapProgressState(progressState: Optional<IProgressState>): PlayButtonStatus {
        return if (progressState !is Some) PlayButtonStatus.Play else {
            if (progressState.value.isFinished()) PlayButtonStatus.Play else PlayButtonStatus.Resume
        }
    }
}
