/*
 * Overrides the framework hook that places focus when this layout receives it. A downward entry
 * with no previous rect goes to a view supplied by the caller, and every other case, including
 * touch exploration, goes to the stock FrameLayout search. focusListener must be set before focus
 * arrives for the redirect to take effect. If it is null or returns null, the default search runs.
 */
package co.cytero.tvapp.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout

import androidx.annotation.Keep

import co.cytero.extenstions.accessibilityManager

/**
 * When focus enters this layout moving down without a previously focused rect,
 * the view given by [focusListener] is focused first and only otherwise
 * all descendants are searched.
 *
 * Touch exploration keeps the default behaviour.
 */
@Keep
class FocusNavigationFrameLayout : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    var focusListener: RequestFocusListener? = null
    /**
     * Fetched once at construction from the context extension; the enabled and touch exploration
     * flags themselves are read again on every focus request.
     */
    private val accessibilityManager: AccessibilityManager = context.accessibilityManager

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        if (isTouchExplorationEnabled()) {
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
        }
        // FOCUS_UP, FOCUS_LEFT or any non-null rect fails this check and goes straight to the
        // default search. Only a downward entry with a null rect consults the listener.
        return if (isFocusedRequestedOnFirstSearch(direction, previouslyFocusedRect)) {
            val focusView = focusListener?.onRequestFocusInDescendants()
            focusView?.let {
                it.requestFocus()
                true
            } ?: super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
        } else {
            super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
        }
    }

    private fun isTouchExplorationEnabled(): Boolean {
        return accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled
    }

    private fun isFocusedRequestedOnFirstSearch(
        direction: Int, previouslyFocusedRect: Rect?
    ) = direction == FOCUS_DOWN && previouslyFocusedRect == null

    fun interface RequestFocusListener {
        fun onRequestFocusInDescendants(): View?
    }
}
