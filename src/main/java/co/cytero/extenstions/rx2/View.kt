/*
 * Turns Enter key presses in an editable TextView into an observable that emits the view's current
 * text.
 */
package co.cytero.extenstions.rx2

import android.view.KeyEvent
import android.widget.TextView
import io.reactivex.Observable

fun TextView.enterPresses(): Observable<CharSequence> {
    // Views that are not text editors get an empty observable that completes at once.
    if (isInEditMode || onCheckIsTextEditor()) {
        return Observable.create { emitter ->
            val listener = TextView.OnEditorActionListener { _, _, keyEvent: KeyEvent? ->
                if (emitter.isDisposed) return@OnEditorActionListener false
                // IME actions deliver no key event
                val isEnter =
                    keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.hasNoModifiers()
                // Text made only of whitespace is never emitted.
                val hasText =
                    text.isNotEmpty() && text.isNotBlank()
                if (hasText && isEnter) emitter.onNext(text)
                // Returns true, marking the event handled, only when text was emitted. Otherwise
                // the view handles the key as usual.
                isEnter && hasText
            }
            // Disposing the subscription detaches the editor action listener from the view.
            emitter.setCancellable { setOnEditorActionListener(null) }
            setOnEditorActionListener(listener)
        }
    }
    return Observable.empty()
}
