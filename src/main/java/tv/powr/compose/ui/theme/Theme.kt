package tv.powr.compose.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme

@Composable
fun PowrTheme(
    content: @Composable () -> Unit
) {
    // Uses the TV Material theme with a dark scheme: primary, background and onBackground come
    // from PowrColors, surfaceVariant is transparent, and every other role keeps the library
    // default.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = PowrColors.primary,
            background = PowrColors.background, //background color
            onBackground = PowrColors.white, //text color
            surfaceVariant = Color.Transparent,
        ),
        content = content
    )
}
