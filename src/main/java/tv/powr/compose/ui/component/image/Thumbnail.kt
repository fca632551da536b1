/*
 * Shows a remote image in a fixed-width 16:9 frame through Coil's AsyncImage, clipped to the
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
 * A 16:9 landscape image.
 */
@Composable
fun Thumbnail(
    modifier: Modifier = Modifier,
    thumbnail: Thumbnail? = null,
    contentDescription: String? = null,
) {
    // Only the width is fixed. The aspectRatio modifier derives the height from it, so a width of
    // 320dp would give a height of 180dp.
    val width = PowrDimens.thumbnailWidth
    // A null thumbnail gives a null model, and Coil then shows the error painter, which is the
    // same placeholder colour used while loading.
    val url = thumbnail?.getUrl(1920)

    // The caller's modifier comes first, so it wraps the fixed width, the ratio and the clip. Crop
    // fills the frame and trims any overflow.
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier
            .width(width = width)
            .aspectRatio(ratio = 16f / 9f)
            .clip(shape = PowrShapes.imageShape),
        placeholder = ColorPainter(color = PowrColors.placeholder),
        error = ColorPainter(color = PowrColors.placeholder),
        contentScale = ContentScale.Crop,
    )
}

@Composable
@Preview
private fun ThumbnailPreview() = PowrTheme {
    // Passing null means only the placeholder colour appears.
    Thumbnail(thumbnail = null, contentDescription = null)
}
