/*
 * Holds the shared sample text and base view data for Compose previews. The movie and series
 * providers call copy on movie and series and override only title, description, extras or content,
 * poster and playStatus, so every other field comes from the bases here. The text constants step
 * from empty through short and medium to long, so each layout is shown across growing lengths. All
 * of these are top-level internal vals, created once and shared by every provider.
 */
package tv.powr.compose.ui.utils.preview

import co.cytero.core.data.entity.VideoId
import tv.powr.compose.model.PlayButtonStatus
import tv.powr.compose.model.ThumbnailViewData
import tv.powr.contentDetails.movieDetails.ui.viewModel.MovieDetailsViewModel
import tv.powr.contentDetails.seriesDetails.ui.viewModel.SeriesDetailsViewModel

/**
 * Only TextPreviewProvider uses this, as its first value.
 */
internal const val emptyString = ""

/**
 * This is the longest sample, used as both the title and the description in each detail provider's
 * last case.
 */
internal const val longString =
    "Vestibulum sit amet nibh risus. Praesent maximus ut orci at semper. Phasellus elementum, lectus a semper maximus, nisi magna posuere est, a imperdiet nisi libero in lectus. Nunc at blandit leo, sit amet tempus ligula. Sed semper enim eu eros molestie elementum. Sed vehicula, augue sit amet dictum tempus, augue turpis cursus tortor, pellentesque feugiat lorem velit sit amet metus. Proin ultrices nulla sed tempus mattis. Nam tincidunt venenatis sapien, a sagittis ante cursus vitae. Suspendisse hendrerit, magna id facilisis maximus, sapien felis rhoncus odio, eu egestas mi mauris ac mi. Pellentesque imperdiet semper libero, in dictum sapien consequat pretium. Donec mollis finibus quam a fermentum. Ut tincidunt bibendum nulla nec vehicula. Integer a magna eu orci laoreet ornare ornare quis dui. Duis ullamcorper tristique dolor non vestibulum. Fusce scelerisque scelerisque velit eu tincidunt."

/**
 * The middle case, paired with one extra or season and the Resume status.
 */
internal const val mediumString =
    "This is a medium-length text for preview testing."

/**
 * The first case in both detail providers and the second in TextPreviewProvider.
 */
internal const val shortSting =
    "Short text"


/**
 * Shared thumbnail; the movie provider repeats this one instance to fill its extras lists.
 */
internal val thumbnail =
    ThumbnailViewData(
        id = VideoId(""),
        title = "Title",
        subtitle = "LIVE: Jul 15, 2024 at 4:00 pm",
        description = "Description",
        contentType = null,
        thumbnail = null,
    )

/**
 * This is the base for MovieViewDataProvider. Its empty extras, null poster and Play status show
 * through unchanged in the first case. The genres list repeats "Drama", so previews render a
 * duplicate entry.
 */
internal val movie =
    MovieDetailsViewModel.MovieViewData(
        contentId = VideoId(""),
        title = "Title",
        description = "Description",
        cast = emptyList(),
        creators = emptyList(),
        directors = emptyList(),
        genres = listOf("Drama", "Drama", "Drama", "Comedy/Animation"),
        releaseYear = 2023,
        mpaa = "PG-13",
        poster = null,
        extras = emptyList(),
        trailerId = null,
        playStatus = PlayButtonStatus.Play,
    )

/**
 * Single season that the series provider repeats, up to five times, as its content.
 */
internal val season = SeriesDetailsViewModel.Content.Season(
    title = "Title",
    number = 0
)

/**
 * This matches movie field for field, except that content replaces extras. The series provider
 * copies it the same way.
 */
internal val series = SeriesDetailsViewModel.SeriesViewData(
    contentId = VideoId(""),
    title = "Title",
    description = "Description",
    cast = emptyList(),
    creators = emptyList(),
    directors = emptyList(),
    genres = listOf("Drama", "Drama", "Drama", "Comedy/Animation"),
    releaseYear = 2023,
    mpaa = "PG-13",
    poster = null,
    content = emptyList(),
    trailerId = null,
    playStatus = PlayButtonStatus.Play,
)
