/*
 * Item decoration that changes only height: getItemOffsets runs per child and compares its height
 * to a stored maximum.
 */
package co.cytero.videoapp.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

// Grows the parent's minimum height to the tallest child seen so far
class AdaptiveHeightDecorator(minHeight: Int = 0) : RecyclerView.ItemDecoration() {

    private var maxChildHeight = minHeight

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A child not yet measured reports 0 and changes nothing; with max 80, a 120 child sets
        // minimumHeight to 120.
        val newHeight = max(view.height, maxChildHeight)
        if (newHeight > maxChildHeight) {
            maxChildHeight = newHeight
            parent.minimumHeight = newHeight
            super.getItemOffsets(outRect, view, parent, state)
        }
    }
}
