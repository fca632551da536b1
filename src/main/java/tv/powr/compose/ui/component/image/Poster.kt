/*
 * Shows a remote image in a fixed-width 2:3 frame through Coil's AsyncImage, clipped to the
 * theme's image shape and cropped to fill. A preview renders it inside the theme with no image.
 */
package tv.powr.compose.ui.component.image

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import co.cytero.core.api.model.Thumbnail
import coil3.compose.AsyncImage
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrShapes
import tv.powr.compose.ui.theme.PowrTheme

/**
 * A 2:3 portrait image.
 */
@Composable
fun Poster(
    modifier: Modifier = Modifier,
    poster: Thumbnail? = null,
    contentDescription: String? = null,
) {
    // Only the width is fixed. The aspectRatio modifier derives the height from it, so a width of
    // 120dp would give a height of 180dp.
    val width = PowrDimens.posterWidth
    // A null poster gives a null model, and Coil then shows the error painter, which here is the
    // same placeholder colour as during loading.
    val url = poster?.getUrl(720)

    // Crop fills the frame and trims any overflow, so the box shows no empty bars.
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier
            .width(width = width)
            .clip(shape = PowrShapes.imageShape)
            .aspectRatio(ratio = 2f / 3f),
        placeholder = ColorPainter(color = PowrColors.placeholder),
        error = ColorPainter(color = PowrColors.placeholder),
        contentScale = ContentScale.Crop,
    )
}

@Composable
@Preview
private fun PosterPreview() = PowrTheme {
    // Passing null means only the placeholder colour appears.
    Poster(poster = null, contentDescription = null)
}
