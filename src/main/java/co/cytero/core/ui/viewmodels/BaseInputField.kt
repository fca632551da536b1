/*
 * Wires a message input layout (edit text, send button, loading indicator, remaining-characters
 * label) to a reactive view interface, and drives it with a view model that enforces a length
 * limit. View.Impl turns widget events into shared Rx streams and wraps the widget setters.
 * ViewModel.Impl reads the current text and its changes, derives one remaining-count stream, and
 * fans it out to the label colour, the send-button state, the label visibility and the label text.
 * Every subscription is added to the view model with +=, so disposing it ends them all and hides
 * the keyboard. The view must be built before the view model, because the view model's init block
 * reads it and subscribes at once.
 */
package co.cytero.core.ui.viewmodels

import android.graphics.Rect
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.cytero.core.data.platform.StringResources
import co.cytero.extenstions.find
import co.cytero.extenstions.hideKeyboard
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.enterPresses
import co.cytero.extenstions.rx2.filterFalse
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.showKeyboard
import co.cytero.videoapp.R
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.focusChanges
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object BaseInputField {

    interface View {
        val sendClicked: Observable<CharSequence>
        val enterPressed: Observable<CharSequence>
        val inputFieldClicked: Observable<Unit>

        val textChanges: Observable<String>
        val inputFieldFocused: Observable<Boolean>

        fun setProgressVisibility(visible: Boolean)
        fun setSendButtonVisibility(visible: Boolean)
        fun setFocusableInput(focusable: Boolean)

        fun setText(text: String?)
        fun getText(): String

        fun clearText()
        fun setHint(hint: String)
        fun setError(error: String?)

        fun showKeyboard()
        fun hideKeyboard()

        fun setSendButtonEnabled(enabled: Boolean)

        fun setLeftCountLabel(text: String)
        fun setLeftCountTextColor(color: Int)
        fun setLeftCountLabelVisibility(visible: Boolean)
        fun setLeftCountContentDescription(description: String)

        fun intersectsTouch(x: Int, y: Int): Boolean

        class Impl(private val view: ViewGroup) : BaseInputField.View {
            private val editText: EditText = view.find(R.id.input_field)
            private val progress: android.view.View = view.find(R.id.loading_indicator)
            private val sendButtonView: android.view.View = view.find(R.id.send_button)
            private val leftCountView: TextView = view.find(R.id.count_left)

            /**
             * A send click first moves focus back to the edit text, then emits the text it holds
             * at that moment; share() lets several subscribers use one click listener.
             */
            override val sendClicked: Observable<CharSequence> = sendButtonView.clicks()
                .doOnNext { editText.requestFocus() }
                .map { editText.text as CharSequence }
                .share()

            /**
             * Like the other event streams, this is shared so that extra subscribers do not each
             * register their own listener on the widget.
             */
            override val enterPressed: Observable<CharSequence> = editText.enterPresses().share()
            override val inputFieldClicked: Observable<Unit> = editText.clicks().share()

            override val textChanges: Observable<String> = editText.textChanges()
                .map(CharSequence::toString)
                .share()
            override val inputFieldFocused: Observable<Boolean> = editText.focusChanges().share()

            override fun setProgressVisibility(visible: Boolean) {
                progress.setVisibilityWithFade(visible)
            }

            override fun setSendButtonVisibility(visible: Boolean) {
                sendButtonView.setVisibilityWithFade(visible)
            }

            /**
             * Both flags are set so the field can be locked or unlocked for key navigation and for
             * touch together.
             */
            override fun setFocusableInput(focusable: Boolean) {
                editText.isFocusable = focusable
                editText.isFocusableInTouchMode = focusable
            }

            override fun setText(text: String?) {
                editText.setText(text)
            }

            override fun getText(): String {
                return editText.text.toString()
            }

            override fun clearText() {
                editText.setText(null)
            }

            override fun setHint(hint: String) {
                editText.hint = hint
            }

            override fun setError(error: String?) {
                editText.error = error
            }

            override fun showKeyboard() {
                editText.showKeyboard()
            }

            override fun hideKeyboard() {
                editText.hideKeyboard()
            }

            override fun setSendButtonEnabled(enabled: Boolean) {
                sendButtonView.isEnabled = enabled
            }

            override fun setLeftCountLabel(text: String) {
                leftCountView.text = text
            }

            /**
             * The argument is a color resource id, resolved against the label's context, not a
             * packed ARGB value.
             */
            override fun setLeftCountTextColor(color: Int) {
                leftCountView.setTextColor(
                    ContextCompat.getColor(
                        leftCountView.context,
                        color
                    )
                )
            }

            override fun setLeftCountLabelVisibility(visible: Boolean) {
                leftCountView.setVisibilityWithFade(visible)
            }

            override fun setLeftCountContentDescription(description: String) {
                leftCountView.contentDescription = description
            }

            /**
             * Checks against the view's global visible rectangle, so x and y must be in the same
             * global coordinates, for example raw touch positions.
             */
            override fun intersectsTouch(x: Int, y: Int): Boolean {
                return Rect().run {
                    view.getGlobalVisibleRect(this)
                    contains(x, y)
                }
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        class Impl(private val view: View, private val stringResources: StringResources) : BaseViewModel(), ViewModel {
            /**
             * Subscriptions are made eagerly here and owned by this view model until it is
             * disposed.
             */
            init {
                // Remaining characters, clamped so the label never grows past -999
                val countLeft = view.textChanges
                    .startWith(view.getText())
                    .map { maxOf(MAX_MESSAGE_LENGTH - it.length, -999) }
                    .replay(1)
                    .refCount()

                // Any overflow turns the label red, for example -3 gives red and 0 gives the
                // placeholder colour. distinctUntilChanged stops the colour being reset on every
                // keystroke.
                this += countLeft
                    .map { count ->
                        if (count < 0) {
                            R.color.red
                        } else {
                            R.color.chat_editor_placeholder
                        }
                    }
                    .distinctUntilChanged()
                    .subscribeNoErrors(view::setLeftCountTextColor)

                // Sending is allowed only for counts 0 to 139, that is, 1 to 140 characters. Empty
                // text gives 140 and disables the button, and 141 characters gives -1 and disables
                // it too.
                this += countLeft
                    .map { it in (0 until MAX_MESSAGE_LENGTH) }
                    .distinctUntilChanged()
                    .subscribeNoErrors(view::setSendButtonEnabled)

                // The label shows only once 20 or fewer characters remain, that is, from 120
                // characters on.
                this += countLeft
                    .map { it <= LEFT_COUNT_LABEL_VISIBILITY_LIMIT }
                    .distinctUntilChanged()
                    .subscribeNoErrors(view::setLeftCountLabelVisibility)

                // The text and description are updated only while the label is visible. The
                // description uses the absolute value, so -5 selects the error string with 5.
                this += countLeft.distinctUntilChanged()
                    .filter { it <= LEFT_COUNT_LABEL_VISIBILITY_LIMIT }
                    .subscribeNoErrors { count ->
                        val label = if (count < 0) {
                            R.string.hint_symbols_left_error
                        } else {
                            R.string.hint_symbols_left
                        }

                        view.setLeftCountLabel("$count")
                        view.setLeftCountContentDescription(stringResources.getString(label, kotlin.math.abs(count)))
                    }

                // Losing focus hides the keyboard.
                this += view.inputFieldFocused
                    .filterFalse()
                    .subscribeNoErrors {
                        view.hideKeyboard()
                    }

                // Disposing the view model also hides the keyboard, so it does not stay open after
                // this input goes away.
                this += Observables.doOnDispose { view.hideKeyboard() }
            }

            companion object {
                /**
                 * Text longer than this is allowed but disables sending, down to the -999 display
                 * clamp.
                 */
                const val MAX_MESSAGE_LENGTH = 140
                const val LEFT_COUNT_LABEL_VISIBILITY_LIMIT = 20
            }
        }
    }
}
