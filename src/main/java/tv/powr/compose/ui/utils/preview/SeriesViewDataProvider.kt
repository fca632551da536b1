package tv.powr.compose.ui.utils.preview

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import co.cytero.core.api.model.Thumbnail
import tv.powr.compose.model.PlayButtonStatus
import tv.powr.contentDetails.seriesDetails.ui.viewModel.SeriesDetailsViewModel

internal class SeriesViewDataProvider : PreviewParameterProvider<SeriesDetailsViewModel.SeriesViewData> {

    /**
     * Cases grow from short to long. The first keeps empty content and Play. The second
     * adds one season and Resume. The third repeats the season five times.
     */
    override val values: Sequence<SeriesDetailsViewModel.SeriesViewData> =
        sequenceOf(
            series.copy(
                title = shortSting,
                description = shortSting,
            ),
            series.copy(
                title = mediumString,
                description = mediumString,
                content = listOf(season),
                playStatus = PlayButtonStatus.Resume
            ),
            series.copy(
                title = longString,
                description = longString,
                content = (1..5).map { season },
                poster = Thumbnail.Fixed(""),
            ),
        )
}
