package co.cytero.extenstions

import android.view.KeyEvent
import android.view.View

/**
 * The parts of a key event that the view models read.
 */
fun KeyEvent.toKeyEvent(): co.cytero.core.ui.KeyEvent =
    co.cytero.core.ui.KeyEvent(action = action, code = keyCode, eventTime = eventTime)

/**
 * A focus direction as an on-screen one: forward is right and backward is left; the four
 * absolute directions stay as they are.
 */
fun Int.toAbsoluteDirection(): Int = when (this) {
    View.FOCUS_FORWARD -> View.FOCUS_RIGHT
    View.FOCUS_BACKWARD -> View.FOCUS_LEFT
    else -> this
}
