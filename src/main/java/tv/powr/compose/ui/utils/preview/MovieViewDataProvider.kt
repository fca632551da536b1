package tv.powr.compose.ui.utils.preview

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import co.cytero.core.api.model.Thumbnail
import tv.powr.compose.model.PlayButtonStatus
import tv.powr.contentDetails.movieDetails.ui.viewModel.MovieDetailsViewModel

internal class MovieViewDataProvider : PreviewParameterProvider<MovieDetailsViewModel.MovieViewData> {

    /**
     * Cases grow from short to long. The first keeps empty extras and Play. The second
     * adds one thumbnail and Resume. The third adds five thumbnails.
     */
    override val values: Sequence<MovieDetailsViewModel.MovieViewData> =
        sequenceOf(
            movie.copy(
                title = shortSting,
                description = shortSting,
            ),
            movie.copy(
                title = mediumString,
                description = mediumString,
                extras = listOf(thumbnail),
                playStatus = PlayButtonStatus.Resume
            ),
            movie.copy(
                title = longString,
                description = longString,
                extras = (1..5).map { thumbnail },
                poster = Thumbnail.Fixed(""),
            ),
        )
}
