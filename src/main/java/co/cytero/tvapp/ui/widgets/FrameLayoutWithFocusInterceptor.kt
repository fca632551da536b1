/*
 * Lets an owner replace this layout's focus search. When an interceptor is set and returns a view,
 * that view is the next focus target. A null result, or no interceptor, falls back to the normal
 * FrameLayout search.
 */
package co.cytero.tvapp.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class FrameLayoutWithFocusInterceptor : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    private var focusInterceptor: FocusInterceptor? = null

    fun setFocusInterceptor(focusInterceptor: FocusInterceptor) {
        this.focusInterceptor = focusInterceptor
    }

    /**
     * Null from the interceptor means it has no choice to make rather than that focus should stay
     * put. So an interceptor can redirect a move but cannot cancel it.
     */
    override fun focusSearch(focused: View?, direction: Int): View? {
        return focusInterceptor?.focusSearch(focused, direction) ?: super.focusSearch(
            focused,
            direction
        )
    }

    fun interface FocusInterceptor {
        fun focusSearch(focused: View?, direction: Int): View?
    }
}
