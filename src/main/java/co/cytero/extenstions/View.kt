package co.cytero.extenstions

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import kotlin.math.roundToInt

/**
 * The view with this id among this view and its descendants; a missing view is an error.
 */
infix fun <T : View> View.find(@IdRes id: Int): T =
    checkNotNull(findViewById<T>(id)) { "No view with id ${resources.getResourceName(id)}" }

fun <T : View> Activity.find(@IdRes id: Int): T =
    checkNotNull(findViewById<T>(id)) { "No view with id ${resources.getResourceName(id)}" }

fun <T : View> Dialog.find(@IdRes id: Int): T =
    checkNotNull(findViewById<T>(id)) { "No view with id ${context.resources.getResourceName(id)}" }

/**
 * [View.find] called as find(view, id), as VideoInfoFragment and the TV EpgFragment do.
 */
@JvmName("findIn")
fun <T : View> find(view: View, @IdRes id: Int): T = view.find(id)

/**
 * The view with this id, or null when the layout has none.
 */
fun <T : View> View.findNullable(@IdRes id: Int): T? = findViewById(id)

/**
 * Inflates the layout with this group as its parent. Without attaching, the new view is returned;
 * attached, the group is returned, as LayoutInflater does.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * Hidden but still taking its place in the layout.
 */
fun View.setInvisible() {
    visibility = View.INVISIBLE
}

/**
 * Visible, or GONE.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * True when VISIBLE; setting false makes the view GONE.
 */
var View.visible: Boolean
    @JvmName("getVisibleProperty") get() = visibility == View.VISIBLE
    @JvmName("setVisibleProperty") set(value) = setVisible(value)

/**
 * True when VISIBLE; setting false makes the view GONE.
 */
var View.isVisible: Boolean
    @JvmName("isVisibleProperty") get() = visibility == View.VISIBLE
    @JvmName("setIsVisibleProperty") set(value) = setVisible(value)

/**
 * Shows the view with a fade in, then calls [requestFocus]; or fades it out, then applies
 * [action] (by default the visibility [endVisibility] gives, GONE unless told) and
 * [hideOperation]. A view that is already not visible gets the end of the hiding at once.
 */
fun View.setVisibilityWithFade(
    visible: Boolean,
    duration: Long = Animation.LAYOUT_ANIMATION_DURATION,
    requestFocus: (() -> Unit)? = null,
    hideOperation: (View.() -> Unit)? = null,
    endVisibility: () -> Int = { View.GONE },
    action: (View) -> Unit = { it.visibility = endVisibility() }
) {
    if (visible) {
        fadeIn(duration)
        requestFocus?.invoke()
    } else if (isVisible) {
        fadeOut(duration, withEndAction = { view ->
            action(view)
            hideOperation?.invoke(view)
        })
    } else {
        animate().cancel()
        action(this)
        hideOperation?.invoke(this)
    }
}

/**
 * Changes the layout params in place and applies them.
 */
inline fun View.layoutParams(block: ViewGroup.LayoutParams.() -> Unit) {
    layoutParams = layoutParams.apply(block)
}

/**
 * Sets the given sides of the padding and keeps the others.
 */
fun View.setPadding(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom
) {
    setPadding(left, top, right, bottom)
}

/**
 * The padding a view had before any window insets were applied.
 */
data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Calls [block] with each window insets the view gets and the padding it had at first, so the
 * padding can be set from both without adding up; the insets are passed on unchanged.
 */
fun View.doOnApplyWindowInsets(block: (View, WindowInsets, InitialPadding) -> Unit) {
    val initialPadding = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    setOnApplyWindowInsetsListener { view, insets ->
        block(view, insets, initialPadding)
        insets
    }
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

/**
 * Widens the touch area of [target], a descendant of this view, by the given pixels on each side.
 * It is set after the next layout pass, when the target's bounds are known.
 */
fun View.setTouchArea(target: View, left: Int, top: Int, right: Int, bottom: Int) {
    post {
        val area = descendantRect(target)
        area.left -= left
        area.top -= top
        area.right += right
        area.bottom += bottom
        touchDelegate = TouchDelegate(area, target)
    }
}

/**
 * Makes the touch area of [target], a descendant of this view, a square of [size] pixels centred
 * on it (never smaller than the target itself).
 */
fun View.setFixedTouchArea(target: View, size: Int) {
    post {
        val bounds = descendantRect(target)
        val half = size / 2
        val area = Rect(
            bounds.centerX() - half,
            bounds.centerY() - half,
            bounds.centerX() - half + size,
            bounds.centerY() - half + size
        )
        area.union(bounds)
        touchDelegate = TouchDelegate(area, target)
    }
}

private fun View.descendantRect(target: View): Rect {
    val rect = Rect()
    target.getDrawingRect(rect)
    if (this is ViewGroup && target !== this) {
        offsetDescendantRectToMyCoords(target, rect)
    }
    return rect
}

/**
 * Loads the image at [url] into this view; null clears it.
 */
fun ImageView.loadImage(url: String?) {
    Glide.with(this).load(url).into(this)
}

/**
 * This many density-independent pixels in pixels of the screen.
 */
fun Int.dpToPx(context: Context): Int = (this * context.resources.displayMetrics.density).roundToInt()

fun View.showKeyboard() {
    requestFocus()
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
}
