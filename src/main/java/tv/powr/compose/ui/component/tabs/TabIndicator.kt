/*
 * Draws a pill-shaped background behind one tab of a tab row. As the tab rectangle changes, the
 * pill slides and resizes with an animation. Its color fades between an active and an inactive
 * shade, depending on whether the row has focus. The list overload picks the rectangle at the
 * state's focused index and forwards it to the rectangle overload.
 */
package tv.powr.compose.ui.component.tabs

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.IntOffset
import tv.powr.compose.ui.theme.PowrColors
import tv.powr.compose.ui.theme.PowrShapes

@Composable
fun TabIndicator(
  currentTabPosition: DpRect,
  doesTabRowHaveFocus: Boolean,
  modifier: Modifier = Modifier,
  activeColor: Color = PowrColors.lightGray,
  inactiveColor: Color = Color.Transparent,
) {
  // Only the width and the left edge animate. Height and top follow the rectangle at once, so
  // vertical changes jump. For example, left 40dp and right 160dp give a width that animates
  // toward 120dp.
  val indicatorWidth: Dp by animateDpAsState(
    targetValue = currentTabPosition.right - currentTabPosition.left,
    label = "PillIndicator.width",
  )
  val indicatorHeight: Dp = currentTabPosition.bottom - currentTabPosition.top
  val indicatorLeftOffset: Dp by animateDpAsState(
    targetValue = currentTabPosition.left,
    label = "PillIndicator.leftOffset",
  )
  val indicatorTopOffset = currentTabPosition.top
  val pillColor by animateColorAsState(
    targetValue = if (doesTabRowHaveFocus) activeColor else inactiveColor,
    label = "PillIndicator.pillColor",
  )

  // The pill is anchored at the row's bottom-start before it is offset, and zIndex(-1f) draws it
  // beneath its siblings.
  Box(
    modifier = modifier
      .fillMaxWidth()
      .wrapContentSize(Alignment.BottomStart)
      .offset { IntOffset(indicatorLeftOffset.roundToPx(), indicatorTopOffset.roundToPx()) }
      .width(indicatorWidth)
      .height(indicatorHeight)
      .background(pillColor, PowrShapes.buttonShape)
      .zIndex(-1f),
  )
}

/**
 * The focused index must be a valid index into tabPositions, or the lookup throws. The default
 * colors and modifier are always used here.
 */
@Composable
fun TabIndicator(
  tabPositions: List<DpRect>,
  doesTabRowHaveFocus: Boolean,
  state: TabSelectorState,
) = TabIndicator(
  tabPositions[state.focusedTabIndex],
  doesTabRowHaveFocus,
)
