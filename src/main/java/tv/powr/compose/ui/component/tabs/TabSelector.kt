/*
 * Draws a TV row of text tabs whose focused and selected tabs live in a shared TabSelectorState.
 * Each tab's focus and click events write into that state. The row reads the state back to place
 * the indicator, to flag the selected tab and to colour each label. Per-tab focus requesters let
 * focus that comes back to the row land on the last focused tab.
 */
package tv.powr.compose.ui.component.tabs

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.tv.material3.Tab
import androidx.tv.material3.TabRow
import androidx.tv.material3.Text

import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrDimens
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.theme.PowrTypography

/**
 * Tabs are the labels in display order. A caller that passes its own state can read focus and
 * selection from outside.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TabSelector(
    modifier: Modifier = Modifier,
    tabs: List<String>,
    state: TabSelectorState = rememberTabSelectorState()
) {
    // Rebuilt whenever the tab count changes, with one requester per tab in the same order, so a tab's
    // index is also its requester's index.
    val tabFocusRequesters = remember(tabs.size) {
        tabs.map { FocusRequester() }
    }

    // The row's selectedTabIndex is given the focused index, so the indicator follows focus while
    // each Tab's selected flag follows clicks.
    TabRow(
        selectedTabIndex = state.focusedTabIndex,
        modifier = modifier
            .focusRestorer { tabFocusRequesters[state.focusedTabIndex] }
            .wrapContentSize(),
        indicator = { tabPositions, doesTabHaveFocus ->
            TabIndicator(tabPositions, doesTabHaveFocus, state)
        }
    ) {
        tabs.forEachIndexed { index, tab ->
            val textColor by animateColorAsState(tabTextColor(state, index, hasFocus))
            Tab(
                selected = state.selectedTabIndex == index,
                onFocus = { state.onTabFocussed(index) },
                onClick = { state.onTabSelected(index) },
                modifier = Modifier.focusRequester(tabFocusRequesters[index])
            ) {
                Text(
                    modifier = Modifier
                        .height(PowrDimens.tabHeight)
                        .padding(horizontal = PowrDimens.tabTextHorizontalPadding),
                    text = tab,
                    style = PowrTypography.title3,
                    color = textColor,
                )
            }
        }
    }
}

// Selected tab wins over the focused one; focus only counts while the row has focus.
private fun tabTextColor(state: TabSelectorState, index: Int, hasFocus: Boolean): Color =
    when {
        state.selectedTabIndex == index -> PowrColors.white
        hasFocus && state.focusedTabIndex == index -> PowrColors.darkGray
        else -> PowrColors.lightGray
    }

@Preview
@Composable
private fun TabSelectorPreview() {
    PowrTheme {
        // Six labels against a default state, so tab 0 starts both focused and selected.
        TabSelector(tabs = listOf("Today", "This Month", "2025", "2024", "2023", "2022"))
    }
}
