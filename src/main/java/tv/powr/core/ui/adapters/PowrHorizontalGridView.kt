/*
 * Overrides focus search so that a move is first resolved among the grid's own descendants. When a
 * move has no target inside the grid, focus normally stays where it is instead of leaving the row.
 * Up and down may leave the grid only while it is not scrolling, and then the parent's search
 * decides using the original, unmapped direction.
 */
package tv.powr.core.ui.adapters

import android.content.Context
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.View
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView

class PowrHorizontalGridView : HorizontalGridView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    override fun focusSearch(focused: View?, direction: Int): View? {
        return interceptFocusSearch(focused, direction)
    }

    override fun focusSearch(direction: Int): View {
        return super.focusSearch(direction)
    }

    private fun interceptFocusSearch(focused: View?, direction: Int): View? {
        // Searches with this grid as the root, so only its descendants can be returned.
        val findNextFocus = { v: View?, focusDirection: Int ->
            val focusFinder = FocusFinder.getInstance()
            focusFinder.findNextFocus(this, v, focusDirection)
        }
        // Any scroll state other than idle, such as dragging or settling, counts as busy.
        val busy = scrollState != RecyclerView.SCROLL_STATE_IDLE
        // Forward/backward are mapped to right/left, honouring the layout direction
        val relativeDirection = when (direction) {
            View.FOCUS_BACKWARD -> if (layoutDirection == View.LAYOUT_DIRECTION_RTL) View.FOCUS_RIGHT else View.FOCUS_LEFT
            View.FOCUS_FORWARD -> if (layoutDirection == View.LAYOUT_DIRECTION_RTL) View.FOCUS_LEFT else View.FOCUS_RIGHT
            else -> direction
        }
        val nextFocus = findNextFocus(focused, relativeDirection)
        if (nextFocus != null) {
            return nextFocus
        }
        // Horizontally, and vertically while scrolling, focus stays on the current view
        val stopAtNearest = relativeDirection == View.FOCUS_LEFT
                || (relativeDirection == View.FOCUS_UP && busy)
                || relativeDirection == View.FOCUS_RIGHT
                || (relativeDirection == View.FOCUS_DOWN && busy)
        // If focused is null, maxView is null as well, so the parent is asked even for left or
        // right. When the parent finds nothing, focused is returned, and failing that the grid
        // itself.
        val maxView = if (stopAtNearest) focused else null
        return maxView ?: run { parent.focusSearch(focused, direction) ?: focused ?: this }
    }
}
