/*
 * Turns key events into yes-or-no checks for the remote's back, center and direction keys, each
 * true only on the key's down event.
 */
package co.cytero.core.ui

import android.view.KeyEvent as AndroidKeyEvent

// A key counts as pressed on its ACTION_DOWN event, so one press is counted once.

val KeyEvent.isBackPressed: Boolean
    get() = isPressed(AndroidKeyEvent.KEYCODE_BACK)

/**
 * Center counts for the d-pad center key and both enter keys, so remotes and keyboards confirm
 * alike.
 */
val KeyEvent.isCenterPressed: Boolean
    get() = action == AndroidKeyEvent.ACTION_DOWN &&
            (code == AndroidKeyEvent.KEYCODE_DPAD_CENTER || code == AndroidKeyEvent.KEYCODE_ENTER ||
                    code == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER)

val KeyEvent.isUpButtonPressed: Boolean
    get() = isPressed(AndroidKeyEvent.KEYCODE_DPAD_UP)

val KeyEvent.isDownButtonPressed: Boolean
    get() = isPressed(AndroidKeyEvent.KEYCODE_DPAD_DOWN)

val KeyEvent.isLeftButtonPressed: Boolean
    get() = isPressed(AndroidKeyEvent.KEYCODE_DPAD_LEFT)

private fun KeyEvent.isPressed(keyCode: Int): Boolean =
    action == AndroidKeyEvent.ACTION_DOWN && code == keyCode
