package tv.powr.compose.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Corner shapes for buttons and images, currently both 4 dp, defined separately so either can
 * change alone.
 */
object PowrShapes {
    val buttonShape = RoundedCornerShape(4.dp)
    val imageShape = RoundedCornerShape(4.dp)
}
