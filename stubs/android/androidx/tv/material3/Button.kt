/*
 * Stand-in for androidx.tv:tv-material (androidx.tv.material3): the Maven registry does not serve
 * it. A D-pad button whose scale, shape and colours follow its focus.
 */
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

class ButtonScale internal constructor(val scale: Float, val focusedScale: Float)

class ButtonShape internal constructor(val shape: Shape, val focusedShape: Shape)

class ButtonColors internal constructor(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
)

object ButtonDefaults {

    val ContentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f) = ButtonScale(scale, focusedScale)

    fun shape(shape: Shape = CircleShape, focusedShape: Shape = shape) = ButtonShape(shape, focusedShape)

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
        contentColor: Color = MaterialTheme.colorScheme.surface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.inverseOnSurface,
    ) = ButtonColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)
}

/**
 * Unlike tv-material's Button, this stub has no enabled, onLongClick, glow or border parameters,
 * so the button is always enabled.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    scale: ButtonScale = ButtonDefaults.scale(),
    shape: ButtonShape = ButtonDefaults.shape(),
    colors: ButtonColors = ButtonDefaults.colors(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable RowScope.() -> Unit,
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val currentShape = if (focused) shape.focusedShape else shape.shape
    Row(
        modifier = modifier
            .graphicsLayer {
                // Only focus selects the scale here; tv-material's ButtonScale also has pressed
                // and disabled scales, which this stub lacks.
                val current = if (focused) scale.focusedScale else scale.scale
                scaleX = current
                scaleY = current
            }
            .clip(currentShape)
            .background(if (focused) colors.focusedContainerColor else colors.containerColor, currentShape)
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CompositionLocalProvider(
            LocalContentColor provides if (focused) colors.focusedContentColor else colors.contentColor
        ) {
            content()
        }
    }
}
