/*
 * Stand-in for androidx.tv:tv-material (androidx.tv.material3): the Maven registry does not serve
 * it. A horizontally scrolling row of D-pad tabs with an indicator drawn behind them.
 */
package androidx.tv.material3

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp

interface TabRowScope {
    /** Whether focus is on one of the row's tabs. */
    val hasFocus: Boolean
}

private class TabRowScopeImpl(private val focus: MutableState<Boolean>) : TabRowScope {
    override val hasFocus: Boolean
        get() = focus.value
}

/**
 * Tabs are laid out side by side at their own width; the indicator gets each tab's bounds and
 * whether the row holds focus. The row scrolls to keep the focused tab in view, and to the selected
 * tab when selectedTabIndex changes.
 */
@Composable
fun TabRow(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    indicator: @Composable (tabPositions: List<DpRect>, doesTabRowHaveFocus: Boolean) -> Unit,
    content: @Composable TabRowScope.() -> Unit,
) {
    val focus = remember { mutableStateOf(false) }
    val scope = remember(focus) { TabRowScopeImpl(focus) }
    val scrollState = rememberScrollState()
    // Left edge of each tab in pixels, from the last layout.
    val tabLefts = remember { mutableListOf<Int>() }
    LaunchedEffect(selectedTabIndex) {
        tabLefts.getOrNull(selectedTabIndex)?.let { scrollState.animateScrollTo(it) }
    }
    SubcomposeLayout(
        modifier = modifier
            .onFocusChanged { focus.value = it.hasFocus }
            .horizontalScroll(scrollState)
    ) { constraints ->
        val tabs = subcompose("tabs") { scope.content() }
            .map { it.measure(Constraints(maxHeight = constraints.maxHeight)) }
        val width = tabs.sumOf { it.width }.coerceAtLeast(constraints.minWidth)
        val height = (tabs.maxOfOrNull { it.height } ?: 0).coerceAtLeast(constraints.minHeight)
        var left = 0
        tabLefts.clear()
        val positions = tabs.map {
            tabLefts += left
            val rect = DpRect(left.toDp(), 0.dp, (left + it.width).toDp(), it.height.toDp())
            left += it.width
            rect
        }
        val indicators = subcompose("indicator") { indicator(positions, focus.value) }
            .map { it.measure(Constraints.fixed(width, height)) }
        layout(width, height) {
            indicators.forEach { it.placeRelative(0, 0) }
            var x = 0
            tabs.forEach {
                it.placeRelative(x, 0)
                x += it.width
            }
        }
    }
}

@Composable
fun TabRowScope.Tab(
    selected: Boolean,
    onFocus: () -> Unit,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .semantics {
                this.selected = selected
                role = Role.Tab
            }
            .onFocusChanged { if (it.isFocused) onFocus() }
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
