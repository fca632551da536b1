/*
 * Extends LinearLayoutManager only to change smooth scrolling: each smoothScrollToPosition call
 * builds a fresh LinearSmoothScroller that aligns the target with the start edge, in either
 * orientation.
 */
package co.cytero.videoapp.ui.fragment.epg

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

internal class EpgLinearLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        // Scrolls so that the target item snaps to the start of the list
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
            // Both axes return SNAP_TO_START, so the same class behaves alike when the orientation
            // is vertical or horizontal.
            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
        }
        smoothScroller.apply {
            // targetPosition is set before startSmoothScroll because the scroller reads it when it
            // starts; the state argument is unused.
            targetPosition = position
            startSmoothScroll(this)
        }
    }
}
