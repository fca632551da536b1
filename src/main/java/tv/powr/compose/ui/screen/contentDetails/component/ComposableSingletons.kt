/*
 * Holds a composable lambda that renders ContentSubtitle with twenty generated genres (Genre0
 * through Genre19), an R rating and release year 2025.
 */
package tv.powr.compose.ui.screen.contentDetails.component

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$ContentSubtitleKt` {

    internal val lambda_1: @Composable () -> Unit = {
        ContentSubtitle(
            genreList = List(20) { "Genre$it" },
            mpaa = "R",
            releaseYear = 2025,
        )
    }
}
