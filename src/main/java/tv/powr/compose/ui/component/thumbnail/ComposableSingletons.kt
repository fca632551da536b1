/*
 * Holds a composable lambda that renders ThumbnailRow with a fixed title, ten copies of the
 * preview thumbnail and a click handler that does nothing.
 */
package tv.powr.compose.ui.component.thumbnail

import androidx.compose.runtime.Composable
import tv.powr.compose.ui.utils.preview.thumbnail

internal object `ComposableSingletons$ThumbnailRowKt` {

    internal val lambda_1: @Composable () -> Unit = {
        ThumbnailRow(
            title = "<Channel Name>",
            data = List(10) { thumbnail },
            onClick = {},
        )
    }
}
