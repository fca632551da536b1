/*
 * Renders a TV card for one video thumbnail: an image that grows and shows a focus indicator while
 * the card has focus, above a column of one-line text rows plus a description that appears only
 * while focused. Focus comes from one MutableInteractionSource that is passed to the Card and read
 * through focussedState, so the card's focus and these effects change together. The Card's own
 * focus scale and border are turned off, so the image scale and the indicator are the visible
 * focus cues. A preview renders the card with sample provider text.
 */
package tv.powr.compose.ui.component.thumbnail

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults

import co.cytero.core.data.entity.VideoId

import tv.powr.compose.model.ThumbnailViewData
import tv.powr.compose.ui.component.image.Thumbnail
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrShapes
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.theme.PowrTypography
import tv.powr.compose.ui.utils.focusIndicator
import tv.powr.compose.ui.utils.focussedState
import tv.powr.compose.ui.utils.preview.TextPreviewProvider

@Composable
fun ThumbnailContent(
    modifier: Modifier = Modifier,
    data: ThumbnailViewData, onClick: (ThumbnailViewData) -> Unit
) {
    // Remembered so the same source survives recomposition; the Card emits its focus interactions
    // into it, and isFocused is derived from them.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.focussedState()
    // Animates between 1f and 1.06f, so a focused image is drawn 6% larger and shrinks back
    // smoothly when focus leaves.
    val animatedScale by animateFloatAsState(targetValue = if (isFocused) 1.06f else 1f)

    // focusedScale of 1f and Border.None disable the card's default focus effects, leaving the
    // image scale below as the zoom effect.
    Card(
        modifier = modifier
            .wrapContentWidth()
            .height(PowrDimens.thumbnailCardHeight),
        scale = CardDefaults.scale(focusedScale = 1f),
        border = CardDefaults.border(
            focusedBorder = Border.None
        ),
        onClick = { onClick(data) },
        interactionSource = interactionSource
    ) {
        // animateContentSize smooths the height change when the description row appears on focus
        // or disappears on blur.
        Column(
            modifier = Modifier
                .animateContentSize()
        ) {
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .clip(PowrShapes.imageShape)
                    .clipToBounds()
            ) {
                // The padding lies outside the graphicsLayer, so the scaled layer is inset by
                // imageScaleArea on each side and its 6% growth extends into that margin inside
                // the clipped Box.
                Thumbnail(
                    modifier = Modifier
                        .padding(all = PowrDimens.imageScaleArea)
                        .graphicsLayer(
                            scaleX = animatedScale,
                            scaleY = animatedScale,
                            transformOrigin = TransformOrigin.Center,
                            clip = true
                        )
                        .drawWithContent {
                            // Content is drawn first so the indicator paints over the image;
                            // because it is drawn inside the scaled layer, it scales with the
                            // image.
                            drawContent()

                            if (isFocused) {
                                focusIndicator(height = PowrDimens.focusIndicatorHeight)
                            }
                        }
                        .clipToBounds(),
                    thumbnail = data.thumbnail,
                    contentDescription = data.title,
                )
            }
            // The fixed width makes long text end in an ellipsis at thumbnailCardInfoWidth instead
            // of widening the card, and the column is centred under the image.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(width = PowrDimens.thumbnailCardInfoWidth)
                    .align(alignment = Alignment.CenterHorizontally)
            ) {
                // The content type row is optional and shown upper-cased; when it is null the
                // title moves up to the first row.
                data.contentType?.let {
                    Text(
                        text = it.uppercase(),
                        color = PowrColors.primary,
                        style = PowrTypography.subtitle,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Start,
                        maxLines = 1,
                    )
                }
                // The title is the only row that always appears; it is also the image's content
                // description.
                Text(
                    text = data.title,
                    color = PowrColors.white,
                    style = PowrTypography.title4,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Start,
                    maxLines = 1,
                )
                // When subtitle is null, no row is drawn and the rows below move up.
                data.subtitle?.let {
                    Text(
                        text = it,
                        color = PowrColors.lightGray,
                        style = PowrTypography.subtitle,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Start,
                        maxLines = 1
                    )
                }
                data.description?.let {
                    // Both conditions must hold: a null description shows nothing even when
                    // focused, and a description is hidden whenever the card is unfocused.
                    if (isFocused) {
                        Text(
                            text = it,
                            color = PowrColors.white,
                            style = PowrTypography.text,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.Start,
                            maxLines = 3
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun ThumbnailContentPreview(
    @PreviewParameter(TextPreviewProvider::class) text: String
) {
    PowrTheme {
        // The same provider text fills each string argument, and the final argument is null.
        ThumbnailContent(
            data = ThumbnailViewData(
                VideoId(""),
                text,
                text,
                text,
                text,
                null,
            ),
            onClick = {}
        )
    }
}
