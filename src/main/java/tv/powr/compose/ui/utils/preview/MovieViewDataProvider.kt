package tv.powr.compose.ui.utils.preview

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import co.cytero.core.data.entity.VideoId
import tv.powr.compose.model.PlayButtonStatus
import tv.powr.contentDetails.movieDetails.ui.viewModel.MovieDetailsViewModel

internal class MovieViewDataProvider : PreviewParameterProvider<MovieDetailsViewModel.MovieViewData> {

    /**
     * Cases grow from short to long. The first keeps empty similar content and Play. The second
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
                similarContent = listOf(thumbnail),
                playButtonStatus = PlayButtonStatus.Resume
            ),
            movie.copy(
                title = longString,
                description = longString,
                similarContent = (1..5).map { thumbnail },
                imageUrl = VideoId(""),
            ),
        )
}
