/*
 * Fills a strip along the bottom edge of the drawn content in the primary theme colour; the
 * strip's height is given in dp and converted to pixels with the current density.
 */
@file:JvmName("FocusIndicatorKt")

package tv.powr.compose.ui.utils

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.Dp
import tv.powr.compose.ui.theme.PowrColors

internal fun ContentDrawScope.focusIndicator(
    height: Dp
) {
    val lineHeight = height.toPx()

    val path = Path().apply {
        moveTo(0f, size.height - lineHeight)
        // Quarter arc of radius lineHeight around (lineHeight, height - lineHeight), from the left
        // edge down to the bottom edge, so with lineHeight 4 and height 40 it runs from (0, 36) to
        // (4, 40).
        arcTo(
            rect = Rect(
                left = 0f,
                top = size.height - lineHeight * 2,
                right = lineHeight * 2,
                bottom = size.height
            ),
            startAngleDegrees = 180f,
            sweepAngleDegrees = -90f,
            forceMoveTo = false
        )
        lineTo(size.width - lineHeight, size.height)
        arcTo(
            rect = Rect(
                left = size.width - lineHeight * 2,
                top = size.height - lineHeight * 2,
                right = size.width,
                bottom = size.height
            ),
            startAngleDegrees = 0f,
            sweepAngleDegrees = 90f,
            forceMoveTo = false
        )
        lineTo(size.width, size.height - lineHeight)
        // Closing draws the top edge straight back to the starting point.
        close()
    }

    drawPath(
        path = path,
        color = PowrColors.primary
    )
}
