package tv.powr.contentDetails.seriesDetails.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import co.cytero.videoapp.R
import tv.powr.compose.ui.screen.error.ErrorScreen
import tv.powr.compose.ui.theme.PowrTheme

/**
 * Fixed composable bodies: lambda_2 shows lambda_1's generic error screen inside PowrTheme.
 */
object `ComposableSingletons$TvSeriesDetailsActivityKt` {

    // Error screen with the default modifier and a generic failure message
    internal val lambda_1: @Composable () -> Unit = {
        ErrorScreen(text = stringResource(id = R.string.something_went_wrong))
    }

    // The error screen wrapped in the app theme
    internal val lambda_2: @Composable () -> Unit = {
        PowrTheme(lambda_1)
    }
}
