package co.cytero.videoapp.util

import android.graphics.Rect
import android.view.View

/**
 * True while the soft keyboard covers more than a quarter of the screen below the view's window.
 */
fun isKeyboardVisible(view: View): Boolean {
    val visibleFrame = Rect()
    view.getWindowVisibleDisplayFrame(visibleFrame)
    val screenHeight = view.rootView.height
    return screenHeight - visibleFrame.bottom > screenHeight / 4
}

/**
 * Gives [onTranslation] the translationY that lifts the view's bottom edge just above the soft
 * keyboard, or 0 when the keyboard leaves the view uncovered.
 */
fun resizeViewForKeyboard(view: View, onTranslation: (Float) -> Unit) {
    val visibleFrame = Rect()
    view.getWindowVisibleDisplayFrame(visibleFrame)
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    val bottom = location[1] - view.translationY + view.height
    val covered = bottom - visibleFrame.bottom
    onTranslation(if (covered > 0) -covered else 0f)
}
