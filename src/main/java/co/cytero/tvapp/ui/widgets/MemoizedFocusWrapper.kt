/*
 * Remembers which grandchild last held focus and, on vertical moves, offers only that grandchild
 * as a focus candidate so focus goes back to it. The first child is treated as the ViewGroup
 * holding the items. requestChildFocus records an index into that ViewGroup and addFocusables
 * reads it. An index of -1 or one out of range falls back to the normal candidate search.
 */
package co.cytero.tvapp.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.Keep

import co.cytero.extenstions.toAbsoluteDirection

@Keep
class MemoizedFocusWrapper : FrameLayout {

    /**
     * Index into the first child's children; -1 means nothing is remembered yet.
     */
    private var selectedPosition = -1

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun addFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int) {
        // The converted direction, not the incoming one, is what both the branch choice and the
        // super calls use.
        val absDirection = direction.toAbsoluteDirection()
        when (absDirection) {
            FOCUS_UP, FOCUS_DOWN -> {
                // Vertical moves go back to the last focused grand child
                val childView = getChildViewForFocus()
                if (childView != null) {
                    views?.add(childView)
                } else {
                    super.addFocusables(views, absDirection, focusableMode)
                }
            }
            else -> {
                super.addFocusables(views, absDirection, focusableMode)
            }
        }
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        // Walks up from the focused view to the ancestor whose parent is child, that is, the
        // grandchild holding focus. If focus sits on a button inside item 3 of the row, this
        // yields item 3 and selectedPosition becomes 3.
        val focusRequestedChild = focused?.findViewParent(child)
        selectedPosition = focusRequestedChild?.let {
            (child as ViewGroup).indexOfChild(it)
        } ?: -1
    }

    private fun getChildViewForFocus(): View? {
        val viewGroup = childViewGroup() ?: return null
        // Rechecked against the current count because the stored index may be stale after children
        // were removed.
        return if (selectedPosition in 0 until grandChildCount) {
            viewGroup.getChildAt(selectedPosition)
        } else {
            null
        }
    }

    private fun childViewGroup() = getChildAt(0) as? ViewGroup

    private val grandChildCount
        get() = childViewGroup()?.childCount ?: 0

    /**
     * Returns this view or its nearest ancestor whose direct parent is parent. Returns null if the
     * walk reaches a non-View parent or the root first.
     */
    private fun View.findViewParent(parent: View?): View? {
        var mParent: View? = this
        while (mParent != null) {
            if (mParent.parent != parent) {
                mParent = mParent.parent as? View
            } else {
                return mParent
            }
        }
        return null
    }
}
