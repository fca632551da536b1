/*
 * Lays out a content details header as a start-aligned column: the title, then a subtitle built
 * from genres, rating and release year, then the description when there is one. MovieInfo passes a
 * movie's view data straight into that layout. A themed preview renders it once for each text the
 * preview provider supplies.
 */
package tv.powr.compose.ui.screen.contentDetails.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.tv.material3.Text
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.theme.PowrTypography
import tv.powr.compose.ui.utils.preview.TextPreviewProvider
import tv.powr.contentDetails.movieDetails.ui.viewModel.MovieDetailsViewModel

@Composable
public fun ContentInfo(
    modifier: Modifier = Modifier,
    title: String,
    description: String?,
    genreList: List<String>,
    mpaa: String?,
    releaseYear: Int?,
) {
    // Space is added only between children, so a missing description leaves no trailing gap.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(PowrDimens.tinySpace),
        horizontalAlignment = Alignment.Start,
    ) {
        // Long titles stop at two lines and end in an ellipsis.
        Text(
            text = title,
            color = PowrColors.white,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = PowrTypography.title1,
        )
        ContentSubtitle(genreList = genreList, mpaa = mpaa, releaseYear = releaseYear)
        // A null description skips the text entirely instead of drawing it empty.
        if (description != null) {
            Text(
                text = description,
                color = PowrColors.white,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
                style = PowrTypography.title4,
            )
        }
    }
}

@Composable
public fun MovieInfo(modifier: Modifier = Modifier, movie: MovieDetailsViewModel.MovieViewData) {
    // Arguments are positional, so their order must stay in step with ContentInfo's parameter
    // list.
    ContentInfo(
        modifier,
        movie.title,
        movie.description,
        movie.genres,
        movie.mpaa,
        movie.releaseYear,
    )
}

@Composable
private fun ContentInfoPreview(@PreviewParameter(TextPreviewProvider::class) text: String) {
    PowrTheme {
        // The same text fills both the title and the description, so one preview shows both line
        // limits.
        ContentInfo(
            title = text,
            description = text,
            genreList = List(20) { "Genre$it" },
            mpaa = "R",
            releaseYear = 2025,
        )
    }
}
