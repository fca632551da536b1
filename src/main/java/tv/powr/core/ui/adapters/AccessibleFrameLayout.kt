/*
 * Reports switches between touch mode and non-touch mode to registered listeners, but checks for a
 * switch only when a child gains or clears focus. The last seen mode is cached, so each switch is
 * reported once. The listener list is emptied on detach, so callers must add their listeners again
 * after the view is reattached.
 */
package tv.powr.core.ui.adapters

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class AccessibleFrameLayout : FrameLayout {

    /**
     * Captured at construction and compared against isInTouchMode to detect a switch.
     */
    private var prevInTouchMode: Boolean = isInTouchMode
    private val touchModeListeners: MutableList<OnTouchModeChangedListener> = mutableListOf()

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int, defStyleRes: Int) :
            super(context, attributeSet, defStyle, defStyleRes)

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : this(
        context,
        attributeSet,
        defStyle,
        0
    )

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        touchModeListeners.clear()
    }

    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)
        notifyTouchModeChanged()
    }

    override fun clearChildFocus(child: View) {
        super.clearChildFocus(child)
        notifyTouchModeChanged()
    }

    private fun notifyTouchModeChanged() {
        if (prevInTouchMode == isInTouchMode) {
            return
        }
        prevInTouchMode = isInTouchMode
        // Listeners are called in the order they were added and receive the new mode.
        for (listener in touchModeListeners) {
            listener.onTouchModeChanged(isInTouchMode)
        }
    }

    fun addOnTouchModeChangedListener(listener: OnTouchModeChangedListener) {
        touchModeListeners.add(listener)
    }

    fun removeOnTouchModeChangedListener(listener: OnTouchModeChangedListener) {
        touchModeListeners.remove(listener)
    }

    fun interface OnTouchModeChangedListener {
        fun onTouchModeChanged(isInTouchMode: Boolean)
    }
}
