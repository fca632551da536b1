/*
 * Inflates the featured pager layout into this frame, then loosens each ViewPager2 it finds so the
 * pager's inner RecyclerView wraps its content height instead of filling the pager.
 */
package tv.powr.featured

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import co.cytero.videoapp.R

class FeaturedViewPager2 @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attributeSet, defStyle, defStyleRes) {

    init {
        // attachToRoot is true, so the layout's top-level views become direct children of this
        // frame, which is what the loop below scans.
        LayoutInflater.from(context).inflate(R.layout.featured_view_pager, this, true)
        // Stop at the first ViewPager2 without an inner RecyclerView
        run loop@{
            // Children that are not a ViewPager2 are skipped and the scan goes on.
            children.forEach { child ->
                if (child !is ViewPager2) return@forEach
                val recyclerView = child.children.firstOrNull {
                    it is RecyclerView
                } as? RecyclerView ?: return@loop
                // ViewPager2 registers a child-attach listener that rejects pages not sized to
                // match the parent. Clearing every listener removes that check, along with any
                // others.
                recyclerView.clearOnChildAttachStateChangeListeners()
                // The layout params may still be null here, and then the height is left unchanged.
                recyclerView.layoutParams?.also { params ->
                    params.height = WRAP_CONTENT
                    recyclerView.layoutParams = params
                }
            }
        }
    }
}
