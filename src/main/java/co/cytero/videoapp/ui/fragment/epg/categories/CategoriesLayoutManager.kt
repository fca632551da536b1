/*
 * A linear layout manager whose smooth scrolling runs slower than the default scroller.
 */
package co.cytero.videoapp.ui.fragment.epg.categories

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CategoriesLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private companion object {
        private const val MILLISECONDS_PER_INCH = 90f
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State,
        position: Int) {

        // Slower smooth scroll than the default one
        object : LinearSmoothScroller(recyclerView.context) {
            /**
             * The time per pixel is 90 ms per inch divided by the screen dpi. At 480 dpi that is
             * 0.1875 ms per pixel, so a 1000 px scroll takes about 188 ms.
             */
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }.run {
            // The target must be set before startSmoothScroll, because the scroller rejects an
            // unset target position.
            targetPosition = position
            startSmoothScroll(this)
        }
    }
}
