/*
 * Keeps the focused and selected tab indices in Compose int state, so composables reading them
 * recompose when TabSelector reports a focus or click.
 */
package tv.powr.compose.ui.component.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

class TabSelectorState(
    initialFocussedTabIndex: Int = 0,
    initialSelectedTabIndex: Int = 0
) {
    private var _focusedTabIndex by mutableIntStateOf(initialFocussedTabIndex)
    val focusedTabIndex: Int
        get() = _focusedTabIndex

    private var _selectedTabIndex by mutableIntStateOf(initialSelectedTabIndex)
    val selectedTabIndex: Int
        get() = _selectedTabIndex

    /**
     * Internal, so code outside the module sets the indices only through the constructor.
     */
    internal fun onTabFocussed(index: Int) {
        _focusedTabIndex = index
    }

    internal fun onTabSelected(index: Int) {
        _selectedTabIndex = index
    }
}

/**
 * Remembered with no keys, so the same instance survives recomposition, starting at tab 0.
 */
@Composable
fun rememberTabSelectorState(): TabSelectorState = remember {
    TabSelectorState()
}
