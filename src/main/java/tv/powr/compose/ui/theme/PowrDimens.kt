package tv.powr.compose.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object PowrDimens {

    val StartPadding: Dp = 45.dp
    val TopPadding: Dp = 30.dp
    val EndPadding: Dp = 105.dp

    /**
     * Declared after the three paddings because object properties initialize in order; moved above
     * them it would read unset values. Bottom stays 0.dp.
     */
    val SafeArea = PaddingValues(
        start = StartPadding,
        top = TopPadding,
        end = EndPadding,
    )

    val PosterWidth: Dp = 195.dp
    val ThumbnailWidth: Dp = 264.dp
    val ImageScaleArea: Dp = 9.dp

    val ButtonHeight: Dp = 40.dp
    val ButtonWidth: Dp = 150.dp

    val TinySpace: Dp = 13.dp
    val SmallSpace: Dp = 18.dp
    val MediumSpace: Dp = 30.dp
    val LargeSpace: Dp = 40.dp

    val FocusIndicatorHeight: Dp = 4.dp

    val ThumbnailCardHeight: Dp = 270.dp

    val ThumbnailCardInfoWidth: Dp = 255.dp

    val TabHeight: Dp = 24.dp
    val TabTextHorizontalPadding: Dp = 18.dp
}
