@file:JvmName("WindowUtil")
@file:Suppress("DEPRECATION")

package co.cytero.core.util

import android.view.View
import android.view.Window

/**
 * Hides the navigation bar and the status bar; they come back over the content on a swipe from
 * the edge and hide again by themselves.
 */
private const val HIDDEN_SYSTEM_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

/**
 * Called when the activity resumes: the system UI is hidden whatever its state.
 */
fun Window.hideSystemUiForResume() {
    decorView.systemUiVisibility = HIDDEN_SYSTEM_UI_FLAGS
}

/**
 * Called from a system UI visibility listener: the system UI is hidden again only when it has
 * been shown, so the listener does not retrigger itself.
 */
fun Window.hideSystemUiForListener() {
    val visibility = decorView.systemUiVisibility
    if (visibility and HIDDEN_SYSTEM_UI_FLAGS != HIDDEN_SYSTEM_UI_FLAGS) {
        decorView.systemUiVisibility = HIDDEN_SYSTEM_UI_FLAGS
    }
}
