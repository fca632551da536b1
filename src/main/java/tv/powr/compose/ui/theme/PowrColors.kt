/*
 * Fixed app palette of ARGB colours, used directly by composables and partly mapped into the
 * Material scheme by PowrTheme.
 */
package tv.powr.compose.ui.theme

import androidx.compose.ui.graphics.Color

object PowrColors {
    val background = Color(0xFF171723)
    val primary = Color(0xFFFF0000)
    val darkGray = Color(0xFF222222)
    val lightGray = Color(0xFF808080)
    val white = Color(0xFFFFFFFF)
    val red = Color(0xFFF32525)
    /**
     * An alpha of 0x19 is about 10% opacity.
     */
    val unfocusedButton = Color(0x19FFFFFE)
    val placeholder = Color(0xFF4C4D50)
}
