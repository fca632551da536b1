/*
 * Java-callable forms of this package's view and unit extensions. Each @JvmStatic function takes
 * the receiver (view, activity, parent or dp value) as its first argument and forwards to the
 * extension of the same name. Java can then write ViewUtils.show(view) where Kotlin writes
 * view.show().
 */
package co.cytero.extenstions

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * The view helpers of this package called with the view as the first argument.
 */
object ViewUtils {

    /**
     * T is inferred at the call site from the variable the result is assigned to.
     */
    @JvmStatic
    fun <T : View> find(view: View, @IdRes id: Int): T = view.find(id)

    @JvmStatic
    fun <T : View> find(activity: Activity, @IdRes id: Int): T = activity.find(id)

    @JvmStatic
    fun <T : View> findNullable(view: View, @IdRes id: Int): T? = view.findNullable(id)

    @JvmStatic
    @JvmOverloads
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int, attachToRoot: Boolean = false): View =
        parent.inflate(layout, attachToRoot)

    @JvmStatic
    fun show(view: View) = view.show()

    @JvmStatic
    infix fun hide(view: View) = view.hide()

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

    @JvmStatic
    fun setVisibilityWithFade(view: View, visible: Boolean) = view.setVisibilityWithFade(visible)

    @JvmStatic
    fun doOnApplyWindowInsets(view: View, block: (View, WindowInsets, InitialPadding) -> Unit) =
        view.doOnApplyWindowInsets(block)

    @JvmStatic
    fun setTouchArea(view: View, target: View, left: Int, top: Int, right: Int, bottom: Int) =
        view.setTouchArea(target, left, top, right, bottom)

    /**
     * Needs a non-null context; toDp below also accepts null and falls back to the system display
     * density.
     */
    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int = dp.dpToPx(context)

    /**
     * [dp] density-independent pixels in pixels; without a context the system density is used.
     */
    @JvmStatic
    fun toDp(dp: Int, context: Context?): Int =
        if (context != null) dp.dpToPx(context)
        else Math.round(dp * Resources.getSystem().displayMetrics.density)
}
