package tv.powr.compose.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import co.cytero.videoapp.R

/**
 * Declares the Manrope family from three bundled font files. Text asking for Normal, Medium or
 * SemiBold weight gets the matching file, and Compose resolves any other weight to one of these.
 */
val ManropeFontFamily = FontFamily(
    Font(R.font.manrope, FontWeight.Normal),
    Font(R.font.manrope_medium, FontWeight.Medium),
    Font(R.font.manrope_semibold, FontWeight.SemiBold)
)
