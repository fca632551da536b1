/*
 * Shared sizes and spacings for the TV layouts, in density-independent pixels. safeArea combines
 * the three edge paddings into one PaddingValues and leaves the bottom at zero.
 */
package tv.powr.compose.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object PowrDimens {

    val startPadding: Dp = 45.dp
    val topPadding: Dp = 30.dp
    val endPadding: Dp = 105.dp

    /**
     * The object's properties are initialised top to bottom, so the three paddings must stay
     * declared above this value.
     */
    val safeArea = PaddingValues(
        start = startPadding,
        top = topPadding,
        end = endPadding,
    )

    val posterWidth: Dp = 195.dp
    val thumbnailWidth: Dp = 264.dp
    val imageScaleArea: Dp = 9.dp

    val buttonHeight: Dp = 40.dp
    val buttonWidth: Dp = 150.dp

    val tinySpace: Dp = 13.dp
    val smallSpace: Dp = 18.dp
    val mediumSpace: Dp = 30.dp
    val largeSpace: Dp = 40.dp

    val focusIndicatorHeight: Dp = 4.dp

    val thumbnailCardHeight: Dp = 270.dp

    val thumbnailCardInfoWidth: Dp = 255.dp

    val tabHeight: Dp = 24.dp
    val tabTextHorizontalPadding: Dp = 18.dp
}
