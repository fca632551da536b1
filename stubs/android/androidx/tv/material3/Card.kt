/*
 * Stand-in for androidx.tv:tv-material (androidx.tv.material3): the Maven registry does not serve
 * it. A D-pad card that grows and shows a border while focused.
 */
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * A border drawn in the given shape, or in the shape of the component that shows it.
 */
class Border(val border: BorderStroke, val shape: Shape? = null) {
    companion object {
        val None = Border(BorderStroke(0.dp, Color.Transparent))
    }
}

class CardScale internal constructor(val scale: Float, val focusedScale: Float)

class CardBorder internal constructor(val border: Border, val focusedBorder: Border)

object CardDefaults {

    val ContainerShape: Shape = RoundedCornerShape(8.dp)

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f) = CardScale(scale, focusedScale)

    @Composable
    fun border(
        border: Border = Border.None,
        focusedBorder: Border = Border(BorderStroke(3.dp, MaterialTheme.colorScheme.onSurface)),
    ) = CardBorder(border, focusedBorder)
}

@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    scale: CardScale = CardDefaults.scale(),
    border: CardBorder = CardDefaults.border(),
    interactionSource: MutableInteractionSource? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // The shape is always ContainerShape; this stub takes no shape argument, unlike tv-material's
    // Card, whose CardShape parameter can also change with focus.
    val shape = CardDefaults.ContainerShape
    val currentBorder = if (focused) border.focusedBorder else border.border
    Column(
        modifier = modifier
            .graphicsLayer {
                val current = if (focused) scale.focusedScale else scale.scale
                scaleX = current
                scaleY = current
            }
            .border(currentBorder.border, currentBorder.shape ?: shape)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant, shape)
            .clickable(interactionSource = source, indication = null, onClick = onClick),
        content = content,
    )
}
