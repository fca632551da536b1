/*
 * Builds the movie details screen as a full-size column: a collapsible header above a row of
 * extras thumbnails. One focus state is created in the screen, attached to the extras row and read
 * by the header, so moving focus into the extras collapses the header. All user actions leave
 * through two callbacks: the main play button sends the movie's contentId, while the trailer and
 * each extra go through onPlayExtrasClicked with their own ids. A private preview renders the
 * screen with sample data.
 */
package tv.powr.compose.ui.screen.contentDetails.movieDetails

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewParameter
import co.cytero.core.data.entity.VideoId
import tv.powr.compose.ui.component.thumbnail.ThumbnailRow
import tv.powr.compose.ui.screen.contentDetails.component.CollapsableContentHeader
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.utils.focusState
import tv.powr.compose.ui.utils.rememberFocusableState
import tv.powr.compose.ui.utils.preview.MovieViewDataProvider
import tv.powr.contentDetails.movieDetails.ui.viewModel.MovieDetailsViewModel.MovieViewData

/**
 * Holds no data of its own beyond the focus state, so the caller supplies the movie and decides
 * what playing an id means.
 */
@Composable
fun MovieDetailsScreen(
    modifier: Modifier = Modifier,
    movie: MovieViewData,
    onPlayButtonClicked: (videoId: VideoId) -> Unit,
    onPlayExtrasClicked: (videoId: VideoId) -> Unit
) {
    // The extras row writes this state through Modifier.focusState, and the header only reads
    // hasFocus; both must use this same instance for the collapse to follow focus.
    val extrasFocusState = rememberFocusableState(false)
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(PowrColors.background),
        verticalArrangement = Arrangement.spacedBy(PowrDimens.mediumSpace),
        horizontalAlignment = Alignment.Start
    ) {
        // The header receives the extras row's focus flag, not its own, and collapses while the
        // row has focus. It offers the trailer only when one exists, and a trailer click with no
        // trailerId does nothing.
        CollapsableContentHeader(
            modifier = Modifier.padding(PowrDimens.safeArea),
            title = movie.title,
            description = movie.description,
            genreList = movie.genres,
            mpaa = movie.mpaa,
            releaseYear = movie.releaseYear,
            poster = movie.poster,
            playStatus = movie.playStatus,
            isTrailerAvailable = movie.trailerId != null,
            onPlayButtonClicked = {
                onPlayButtonClicked(movie.contentId)
            },
            onPlayTrailerClicked = {
                movie.trailerId?.let { trailerId ->
                    onPlayExtrasClicked(trailerId)
                }
            },
            isCollapsed = extrasFocusState.hasFocus
        )

        // Extras clicks reuse onPlayExtrasClicked, the same callback as the trailer.
        ThumbnailRow(
            data = movie.extras,
            modifier = Modifier.focusState(extrasFocusState),
            onClick = { onPlayExtrasClicked(it.id) },
            contentStartPadding = PowrDimens.startPadding,
        )
    }
}

/**
 * Sample movies come from MovieViewDataProvider, and the screen is wrapped in PowrTheme.
 */
@Composable
private fun MovieDetailsPreview(
    @PreviewParameter(MovieViewDataProvider::class) movie: MovieViewData
) = PowrTheme {
    // Callbacks are no-ops, so clicks in the preview have no effect.
    MovieDetailsScreen(
        onPlayButtonClicked = {},
        onPlayExtrasClicked = {},
        movie = movie
    )
}
