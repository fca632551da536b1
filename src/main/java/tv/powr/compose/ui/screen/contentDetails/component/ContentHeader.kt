/*
 * Renders the header of a content details screen, which switches between a full header and a
 * title-only header according to the caller's isCollapsed flag. CollapsableContentHeader passes
 * every value to AnimatedContent, which composes either ExpandedMovieHeader or CollapsedHeader and
 * animates the change between them. The expanded layout puts the info text and playback buttons in
 * a column beside the poster, and it requests focus for the buttons each time it enters
 * composition. Two previews show both states using provider data.
 */
package tv.powr.compose.ui.screen.contentDetails.component

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.tv.material3.Text
import co.cytero.core.api.model.Thumbnail
import tv.powr.compose.model.PlayButtonStatus
import tv.powr.compose.ui.component.image.Poster
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.theme.PowrTypography
import tv.powr.compose.ui.utils.linearEasing
import tv.powr.compose.ui.utils.preview.MovieViewDataProvider
import tv.powr.contentDetails.movieDetails.ui.viewModel.MovieDetailsViewModel

/**
 * Entry point for callers. When isCollapsed is true, only title is used, so the description,
 * genres, poster and callbacks only matter in the expanded state.
 */
@Composable
fun CollapsableContentHeader(
    modifier: Modifier = Modifier,
    title: String,
    description: String?,
    genreList: List<String>,
    mpaa: String?,
    releaseYear: Int?,
    poster: Thumbnail?,
    playStatus: PlayButtonStatus,
    isTrailerAvailable: Boolean,
    onPlayButtonClicked: () -> Unit,
    onPlayTrailerClicked: () -> Unit,
    isCollapsed: Boolean,
) {
    Box(modifier = modifier) {
        // The content lambda gets the state being shown, which is not always the current flag.
        // While a transition runs, the outgoing and incoming headers are composed together.
        AnimatedContent(
            modifier = Modifier,
            targetState = isCollapsed,
            // Collapsing fades the title in while the expanded header slides up; expanding slides it back down
            transitionSpec = {
                if (targetState) {
                    // The offset lambda returns minus the full height, so the expanded header
                    // moves up by exactly its own height while the title fades in over 200 ms.
                    fadeIn(tween(200)) togetherWith slideOutVertically(linearEasing(200)) { -it }
                } else {
                    // A zero-length fade removes the collapsed title at once, while the expanded
                    // header drops in from one height above.
                    slideInVertically(linearEasing(200)) { -it } togetherWith fadeOut(tween(0))
                }
            },
            contentAlignment = Alignment.BottomCenter,
        ) { isCollapsed ->
            if (isCollapsed) {
                // ExpandedMovieHeader leaves composition here, so on the next expand its focus
                // effect runs again.
                CollapsedHeader(title = title)
            } else {
                ExpandedMovieHeader(
                    title = title,
                    description = description,
                    genreList = genreList,
                    mpaa = mpaa,
                    releaseYear = releaseYear,
                    playStatus = playStatus,
                    poster = poster,
                    isTrailerAvailable = isTrailerAvailable,
                    onPlayButtonClicked = onPlayButtonClicked,
                    onPlayTrailerClicked = onPlayTrailerClicked,
                )
            }
        }
    }
}

/**
 * The modifier parameter goes to the inner Column, not the Row, so a caller's modifier shapes only
 * the text-and-buttons column.
 */
@Composable
private fun ExpandedMovieHeader(
    modifier: Modifier = Modifier,
    title: String,
    description: String?,
    genreList: List<String>,
    mpaa: String?,
    releaseYear: Int?,
    playStatus: PlayButtonStatus,
    poster: Thumbnail?,
    isTrailerAvailable: Boolean,
    onPlayButtonClicked: () -> Unit,
    onPlayTrailerClicked: () -> Unit,
) {
    // Remembered so the same requester stays attached to the buttons across recompositions.
    val requester = remember { FocusRequester() }

    // The Unit key makes this run once for each time the header enters composition. That means it
    // runs on first display and after every expand, not on ordinary recompositions.
    LaunchedEffect(Unit) {
        requester.requestFocus()
    }

    // IntrinsicSize.Min sets the row height to the taller of the column content and the poster,
    // which lets the column below fill that height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(PowrDimens.largeSpace),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the column the width left after the poster and largeSpace. SpaceBetween
        // pins the info text to the top and the buttons to the bottom edge of the row.
        Column(
            modifier = modifier
                .fillMaxHeight()
                .weight(1f),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            ContentInfo(
                title = title,
                description = description,
                genreList = genreList,
                mpaa = mpaa,
                releaseYear = releaseYear,
            )
            // The requester is handed over here, so ContentPlaybackButtons decides which of its
            // elements gets the initial focus requested above.
            ContentPlaybackButtons(
                modifier = Modifier,
                playButtonStatus = playStatus,
                isTrailerAvailable = isTrailerAvailable,
                onPlayButtonClicked = onPlayButtonClicked,
                onPlayTrailerClicked = onPlayTrailerClicked,
                initialFocusRequester = requester,
            )
        }
        // title doubles as the poster's content description.
        Poster(
            poster = poster,
            contentDescription = title,
        )
    }
}

/**
 * This state shows no buttons, so focusable() gives focus a target while the header is collapsed.
 */
@Composable
private fun CollapsedHeader(
    modifier: Modifier = Modifier,
    title: String,
) {
    // The title is cut to two lines, and the ellipsis keeps the collapsed height small even for
    // long titles.
    Text(
        modifier = modifier
            .fillMaxWidth()
            .focusable(),
        text = title,
        style = PowrTypography.title1,
        color = PowrColors.white,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
    )
}

/**
 * Shows the expanded state. Trailer availability is taken from whether trailerId is non-null, and
 * both callbacks do nothing.
 */
@Preview
@Composable
private fun ContentHeaderPreview(
    @PreviewParameter(MovieViewDataProvider::class) movie: MovieDetailsViewModel.MovieViewData,
) {
    PowrTheme {
        CollapsableContentHeader(
            title = movie.title,
            description = movie.description,
            genreList = movie.genres,
            mpaa = movie.mpaa,
            releaseYear = movie.releaseYear,
            poster = movie.poster,
            playStatus = movie.playStatus,
            isTrailerAvailable = movie.trailerId != null,
            onPlayButtonClicked = {},
            onPlayTrailerClicked = {},
            isCollapsed = false,
        )
    }
}

/**
 * Same data as the preview above, but with isCollapsed set to true, so only the centered title is
 * drawn.
 */
@Preview
@Composable
private fun CollapsedContentHeaderPreview(
    @PreviewParameter(MovieViewDataProvider::class) movie: MovieDetailsViewModel.MovieViewData,
) {
    PowrTheme {
        CollapsableContentHeader(
            title = movie.title,
            description = movie.description,
            genreList = movie.genres,
            mpaa = movie.mpaa,
            releaseYear = movie.releaseYear,
            poster = movie.poster,
            playStatus = movie.playStatus,
            isTrailerAvailable = movie.trailerId != null,
            onPlayButtonClicked = {},
            onPlayTrailerClicked = {},
            isCollapsed = true,
        )
    }
}
