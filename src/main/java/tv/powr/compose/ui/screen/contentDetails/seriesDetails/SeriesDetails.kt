/*
 * Renders a series detail screen: a header with the series metadata and play and trailer actions,
 * then, when the series has content, a tab row over a thumbnail row for the selected tab. Each
 * tab's items come from the caller's `contentSource` flow, which is collected as state and drawn
 * as a spinner, an error message or thumbnails. One focus state links the parts. While the
 * tabs-and-thumbnails column holds focus, the header collapses, and with more than one tab the
 * tabs collapse too. Pressing Up out of the thumbnails returns focus to the tabs.
 */
package tv.powr.compose.ui.screen.contentDetails.seriesDetails

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import co.cytero.core.data.entity.VideoId
import co.cytero.videoapp.R

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

import tv.powr.compose.ui.component.tabs.rememberTabSelectorState
import tv.powr.compose.ui.component.thumbnail.ThumbnailRow
import tv.powr.compose.ui.screen.contentDetails.component.CollapsableContentHeader
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.theme.PowrTypography
import tv.powr.compose.ui.utils.focusState
import tv.powr.compose.ui.utils.preview.SeriesViewDataProvider
import tv.powr.compose.ui.utils.rememberFocusableState
import tv.powr.contentDetails.seriesDetails.ui.viewModel.SeriesDetailsViewModel

/**
 * Screen entry point. `series` supplies the header fields and the tab list. `contentSource` maps a
 * tab to a flow of its loading state. Play-button clicks pass `series.contentId`, while trailer
 * and thumbnail clicks both go to `onPlayExtrasClicked`.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SeriesDetailsScreen(
    modifier: Modifier = Modifier,
    series: SeriesDetailsViewModel.SeriesViewData,
    contentSource: (SeriesDetailsViewModel.Content) -> Flow<SeriesDetailsViewModel.ContentState>,
    onPlayButtonClicked: (VideoId) -> Unit,
    onPlayExtrasClicked: (VideoId) -> Unit,
) {
    // Manage focus state
    val state = rememberFocusableState(false)

    // Both flags are read from `series.content` only on first composition, because `remember` has
    // no key here; later recompositions keep the first values.
    val hasContent = remember { series.content.isNotEmpty() }
    val hasMultipleContent = remember { series.content.size > 1 }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(PowrColors.background),
        verticalArrangement = Arrangement.spacedBy(PowrDimens.mediumSpace),
        horizontalAlignment = Alignment.Start,
    ) {
        // `isCollapsed` is tied to the focus state attached to the content column below, so the
        // header shrinks while focus is anywhere inside that column.
        CollapsableContentHeader(
            modifier = Modifier.padding(PowrDimens.safeArea),
            title = series.title,
            description = series.description,
            genreList = series.genres,
            mpaa = series.mpaa,
            releaseYear = series.releaseYear,
            poster = series.poster,
            playStatus = series.playStatus,
            isTrailerAvailable = series.trailerId != null,
            onPlayButtonClicked = remember(onPlayButtonClicked, series) {
                {
                    // The lambda is keyed on `series` and the callback, so it is rebuilt when
                    // either changes and always reads the current `contentId`.
                    onPlayButtonClicked(series.contentId)
                }
            },
            onPlayTrailerClicked = remember(series, onPlayExtrasClicked) {
                {
                    // This does nothing when `trailerId` is null, which matches `isTrailerAvailable`
                    // being false.
                    series.trailerId?.let(onPlayExtrasClicked)
                }
            },
            isCollapsed = state.hasFocus,
        )
        // Skipping this block for an empty list also keeps `series.content[...]` below from
        // indexing into an empty list.
        if (hasContent) {
            Column(
                modifier = Modifier
                    .focusState(state)
                    .animateContentSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val tabSelectorState = rememberTabSelectorState()
                // Tabs only get a real focus target when there is more than one
                val requester = remember {
                    // With `FocusRequester.Default`, the Up exit defined further down gives no
                    // explicit target, and normal focus search decides where focus goes.
                    if (hasMultipleContent) FocusRequester() else FocusRequester.Default
                }
                // The derived state reads `selectedTabIndex`, so `contentSource` is called again,
                // creating a new flow, only when the selected tab changes. For example, moving
                // from tab 0 to tab 1 calls `contentSource(series.content[1])`.
                val currentState = remember {
                    derivedStateOf { contentSource(series.content[tabSelectorState.selectedTabIndex]) }
                }

                // `Loading` is only the starting value. After a tab switch, `collectAsState` keeps
                // the last collected value until the new flow emits.
                val collectedState =
                    currentState.value.collectAsState(SeriesDetailsViewModel.ContentState.Loading)

                // With one tab, `isExpanded` is always true. With several tabs, it becomes false
                // only while the content column has focus.
                CollapsableTabs(
                    modifier = Modifier
                        .focusRequester(requester)
                        .padding(
                            start = PowrDimens.startPadding,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = PowrDimens.tinySpace,
                        ),
                    state = tabSelectorState,
                    tabs = series.content,
                    isExpanded = !(state.hasFocus && hasMultipleContent),
                )
                // Any other `ContentState` subtype draws nothing.
                when (val currentData = collectedState.value) {
                    is SeriesDetailsViewModel.ContentState.Data -> {
                        // Remembered once, which is safe because `requester` is itself remembered
                        // once for this column.
                        val properties: FocusProperties.() -> Unit = remember {
                            {
                                exit = {
                                    if (it == FocusDirection.Up) {
                                        // Leaving the thumbnail row upward moves focus to the tab
                                        // row. Every other direction uses default focus search.
                                        requester
                                    } else {
                                        FocusRequester.Default
                                    }
                                }
                            }
                        }
                        // The selected tab index is passed as the row's key, so each tab gets its
                        // own row identity.
                        ContentRow(
                            tabSelectorState.selectedTabIndex,
                            Modifier.focusProperties(properties),
                            currentData,
                            onPlayExtrasClicked,
                            PowrDimens.startPadding,
                        )
                    }

                    SeriesDetailsViewModel.ContentState.Loading -> Loading()
                    SeriesDetailsViewModel.ContentState.Error -> Error()
                    else -> {

                    }
                }
            }
        }
    }
}

@Composable
private fun ContentRow(
    key: Any? = Unit,
    modifier: Modifier = Modifier,
    data: SeriesDetailsViewModel.ContentState.Data,
    onPlayExtrasClicked: (VideoId) -> Unit,
    contentPadding: Dp,
) {
    // Each click passes the clicked item's `id` to the extras callback. The lambda is rebuilt only
    // when that callback changes.
    ThumbnailRow(
        key = key,
        modifier = modifier,
        data = data.data,
        contentStartPadding = contentPadding,
        onClick = remember(onPlayExtrasClicked) { { onPlayExtrasClicked(it.id) } },
    )
}

@Composable
private fun Error() {
    // Fills the remaining space and centres the localized error text.
    Box(
        modifier = Modifier
            .fillMaxSize(),

        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(id = R.string.something_went_wrong),
            modifier = Modifier,
            color = PowrColors.white,
            textAlign = TextAlign.Center,
            style = PowrTypography.title1,
        )
    }
}

@Composable
private fun Loading() {
    // The spinner sits in a box the height of one thumbnail card, not filling the screen.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(PowrDimens.thumbnailCardHeight),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            color = PowrColors.white
        )
    }
}

@Preview
@Composable
private fun SeriesDetailsPreview(
    @PreviewParameter(provider = SeriesViewDataProvider::class) series: SeriesDetailsViewModel.SeriesViewData,
) {
    // `contentSource` here only ever emits `Loading`, so for a series with content the preview
    // shows the header, the tabs and a spinner.
    PowrTheme {
        SeriesDetailsScreen(
            series = series,
            contentSource = {
                flowOf(SeriesDetailsViewModel.ContentState.Loading)
            },
            onPlayButtonClicked = {},
            onPlayExtrasClicked = {},
        )
    }
}
