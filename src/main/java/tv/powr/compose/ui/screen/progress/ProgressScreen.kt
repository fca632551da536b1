/*
 * Shows a full-screen loading state: an indeterminate white spinner centred on the app background
 * colour, with PowrDimens.startPadding applied on both horizontal sides. The preview wraps it in
 * PowrTheme so it renders with the app's dark colour scheme.
 */
package tv.powr.compose.ui.screen.progress

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrTheme

@Composable
fun ProgressScreen(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, and the background is applied before the padding, so the
    // colour also fills the padded edges.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(PowrColors.background)
            .padding(horizontal = PowrDimens.startPadding),
        contentAlignment = Alignment.Center
    ){
        // No progress value is passed, so the spinner animates indefinitely until the screen is
        // removed.
        CircularProgressIndicator(color = PowrColors.white)
    }
}

@Preview
@Composable
private fun ProgressScreenPreview(){
    PowrTheme {
        ProgressScreen()
    }
}
