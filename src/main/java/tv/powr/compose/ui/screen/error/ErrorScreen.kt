/*
 * Renders a full-screen error view that centres the given message in white over the app
 * background, with a horizontal margin from the theme. A private preview shows it with a stock
 * error string.
 */
package tv.powr.compose.ui.screen.error

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.tv.material3.Text
import co.cytero.videoapp.R
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.theme.PowrTypography

@Composable
fun ErrorScreen(
    modifier: Modifier = Modifier,
    errorMessage: String
) {
    // Padding comes after background, so the colour fills the whole screen while only the content
    // is kept off the edges. The caller's modifier is applied before both.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(color = PowrColors.background)
            .padding(horizontal = PowrDimens.startPadding),
        contentAlignment = Alignment.Center
    ) {
        // TextAlign.Center centres each wrapped line. The Box alignment alone would only centre
        // the text block as a whole.
        Text(
            text = errorMessage,
            modifier = Modifier,
            color = PowrColors.white,
            textAlign = TextAlign.Center,
            style = PowrTypography.title1
        )
    }
}

@Preview
@Composable
private fun ErrorScreenPreview() {
    PowrTheme {
        // The preview is private, so it is only for viewing the layout in the IDE with a real
        // resource string.
        ErrorScreen(errorMessage = stringResource(id = R.string.something_went_wrong))
    }
}
