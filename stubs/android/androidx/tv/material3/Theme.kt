/*
 * Stand-in for androidx.tv:tv-material (androidx.tv.material3): the Maven registry does not serve
 * it. Theme and colour scheme, built on androidx.compose.material3, which it serves.
 */
package androidx.tv.material3

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

typealias ColorScheme = androidx.compose.material3.ColorScheme

fun darkColorScheme(
    primary: Color,
    background: Color,
    onBackground: Color,
    surfaceVariant: Color,
): ColorScheme = androidx.compose.material3.darkColorScheme(
    primary = primary,
    background = background,
    onBackground = onBackground,
    surfaceVariant = surfaceVariant,
)

@Composable
fun MaterialTheme(colorScheme: ColorScheme, content: @Composable () -> Unit) =
    androidx.compose.material3.MaterialTheme(colorScheme = colorScheme, content = content)
