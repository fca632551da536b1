package tv.powr.compose.ui.theme

import androidx.compose.ui.graphics.Color

object PowrColors {
    val Background = Color(0xFF171723)
    val Primary = Color(0xFFFF0000)
    val DarkGray = Color(0xFF222222)
    val LightGray = Color(0xFF808080)
    val White = Color(0xFFFFFFFF)
    val Red = Color(0xFFF32525)
    /**
     * Alpha 0x19 is 25/255, so about 10% opaque white.
     */
    val UnfocusedButton = Color(0x19FFFFFE)
    val Placeholder = Color(0xFF4C4D50)
}
