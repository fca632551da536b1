/*
 * Shows or hides a row of series tabs with a fade-and-resize animation. Each content entry becomes
 * a tab label, and the labels plus the given selection state are handed to TabSelector.
 */
package tv.powr.compose.ui.screen.contentDetails.seriesDetails

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import co.cytero.videoapp.R
import tv.powr.compose.ui.component.tabs.TabSelector
import tv.powr.compose.ui.component.tabs.TabSelectorState
import tv.powr.contentDetails.seriesDetails.ui.viewModel.SeriesDetailsViewModel

@Composable
fun CollapsableTabs(
    modifier: Modifier,
    state: TabSelectorState,
    tabs: List<SeriesDetailsViewModel.Content>,
    isExpanded: Boolean,
) {
    // When isExpanded turns false, the selector animates out and then leaves composition. The
    // modifier goes to TabSelector rather than the animated wrapper, so it shapes only the visible
    // row.
    AnimatedVisibility(
        isExpanded,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically()
    ) {
        TabSelector(
            modifier = modifier,
            tabs = tabs.map {
                // Labels keep the order of tabs. Because this when has no else branch, a new
                // Content kind must get a label here before the code compiles.
                when (it) {
                    SeriesDetailsViewModel.Content.Extras ->
                        stringResource(R.string.tab_extras)

                    is SeriesDetailsViewModel.Content.Season -> it.title
                }
            },
            state = state
        )
    }
}
