/*
 * Shows an error message in place of the channel list when the guide has nothing to show, and
 * exposes Back presses so the caller can react. The view model picks the message from the kind of
 * error once, in init, and registers the View's destroy to run on dispose. The View fades the
 * message and the current date in when it is built, and fades them out in destroy.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.widget.TextView

import androidx.annotation.StringRes

import co.cytero.core.data.epg.EpgSource
import co.cytero.core.ui.KeyEvent
import co.cytero.core.ui.isBackPressed
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.toKeyEvent
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterTrue

import co.cytero.videoapp.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object EpgError {
    interface ViewModel : Disposable, AddDisposable {
        val onBackPressed: Observable<Unit>

        class Impl(view: View, error: EpgSource.Error) : BaseViewModel(), ViewModel {
            // Only key events for which isBackPressed holds pass through to callers.
            override val onBackPressed: Observable<Unit> =
                view.onKeyPressed.filterTrue { keyEvent -> keyEvent.isBackPressed }.events()

            init {
                this += Observables.doOnDispose { view.destroy() }

                // Exhaustive over the two error kinds. An empty channel list and a network failure
                // each map to their own string.
                val messageRes = when (error) {
                    EpgSource.Error.Empty -> R.string.epg_no_active_channels
                    EpgSource.Error.Network -> R.string.epg_channels_loading_error
                }

                view.setMessage(messageRes)
            }
        }
    }


    interface View {
        fun setMessage(@StringRes resId: Int)
        fun destroy()
        val onKeyPressed: Observable<KeyEvent>

        class Impl(view: android.view.View) : View {
            private val errorText = view.find<TextView>(R.id.channels_error)
            private val currentDate = view.find<TextView>(R.id.current_date)

            // Each subscription installs its own key listener on errorText. A TextView keeps only
            // one such listener, so a later subscriber replaces an earlier one's listener.
            override val onKeyPressed = Observable.create<KeyEvent> { emitter ->
                errorText.setOnKeyListener { _, _, event ->
                    emitter.onNext(event.toKeyEvent())
                    // Returning true consumes every key, so while errorText has focus no key
                    // reaches other handlers.
                    true
                }

                // Disposing the subscription detaches the listener, so no events are emitted after
                // that.
                emitter.setCancellable { errorText.setOnKeyListener(null) }
            }

            init {
                errorText.setVisibilityWithFade(true)
                currentDate.setVisibilityWithFade(true)
            }

            override fun setMessage(@StringRes resId: Int) {
                errorText.setText(resId)
            }

            override fun destroy() {
                // Only fades the views out. The message text stays set.
                errorText.setVisibilityWithFade(false)
                currentDate.setVisibilityWithFade(false)
            }
        }
    }
}
