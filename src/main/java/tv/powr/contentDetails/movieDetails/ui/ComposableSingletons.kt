/*
 * Holds two fixed composable lambdas, where lambda_2 renders lambda_1's error screen inside
 * PowrTheme.
 */
package tv.powr.contentDetails.movieDetails.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import co.cytero.videoapp.R
import tv.powr.compose.ui.screen.error.ErrorScreen
import tv.powr.compose.ui.theme.PowrTheme

@Suppress("ObjectPropertyName", "ClassName")
internal object ComposableSingletons {
    object TvMovieDetailsActivityKt {
        /**
         * Object properties are set once, so every use shares the same lambda instance.
         */
        internal val lambda_1: @Composable () -> Unit = @Composable {
            ErrorScreen(
                text = stringResource(id = R.string.something_went_wrong)
            )
        }
        internal val lambda_2: @Composable () -> Unit = @Composable {
            // lambda_1 is passed as PowrTheme's content, so the error text is drawn with the theme
            // applied.
            PowrTheme(lambda_1)
        }
    }
}
