/*
 * Sends D-pad and remote key presses and long clicks from the player container into reactive
 * streams, and gives the player container focus only in fullscreen mode. The view turns the
 * container's key listener and long clicks into observables. The view model shares the key stream,
 * derives back presses from it and follows a fullscreen flag to set focusability and focus.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.view.ViewGroup

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.KeyEvent
import co.cytero.core.ui.isBackPressed
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.toKeyEvent
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import com.jakewharton.rxbinding2.view.longClicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object EpgPlayerKeyEvents {

    interface View {

        val onKeyPressed: Observable<KeyEvent>

        val onLongClick: Observable<Unit>

        fun setPlayerFocusable(isFocusable: Boolean)

        /**
         * True requests focus on the container and false clears it.
         */
        fun isPlayerInFocus(isInFocus: Boolean)

        class Impl(view: android.view.View) : EpgPlayerKeyEvents.View {

            private val playerContainer = view.find<ViewGroup>(R.id.player_container).apply {
                isClickable = true
                isFocusable = true
            }

            override val onLongClick: Observable<Unit> = playerContainer.longClicks()

            // Each subscription sets its own key listener and replaces any listener set before, so
            // this stream works only with one subscriber at a time; the view model shares it for
            // that reason.
            override val onKeyPressed: Observable<KeyEvent> = Observable.create { emitter ->
                playerContainer.setOnKeyListener { _, _, event ->
                    emitter.onNext(event.toKeyEvent())
                    // Consume every key except DPAD center, which is left to the click handling
                    event.keyCode != android.view.KeyEvent.KEYCODE_DPAD_CENTER
                }
                // Removes the listener when the subscriber disposes, so key events are no longer
                // sent anywhere.
                emitter.setCancellable { playerContainer.setOnKeyListener(null) }
            }

            override fun setPlayerFocusable(isFocusable: Boolean) {
                playerContainer.isFocusable = isFocusable
            }

            override fun isPlayerInFocus(isInFocus: Boolean) {
                if (isInFocus) {
                    playerContainer.requestFocus()
                } else {
                    playerContainer.clearFocus()
                }
            }

        }

    }

    interface ViewModel : Disposable {

        val onKeyPressed: Observable<KeyEvent>

        val onBackPressed: Observable<Unit>

        val onLongClick: Observable<Unit>

        class Impl(
            view: EpgPlayerKeyEvents.View,
            schedulers: SchedulersSet,
            isFullscreenSource: Observable<Boolean>,
        ) : BaseViewModel(), EpgPlayerKeyEvents.ViewModel {

            // share() keeps a single upstream subscription, and so a single key listener, for both
            // onKeyPressed and onBackPressed.
            override val onKeyPressed = view.onKeyPressed.share()

            // Keeps only back presses from the shared key stream, so back handling and other key
            // handling use one listener.
            override val onBackPressed = onKeyPressed
                .filterTrue { keyEvent -> keyEvent.isBackPressed }
                .events().share()

            override val onLongClick: Observable<Unit> = view.onLongClick

            init {
                // On dispose the container gives up focus, so focus does not stay on a player that
                // is no longer in use.
                plusAssign(Observables.doOnDispose { view.isPlayerInFocus(false) })
                plusAssign(
                    isFullscreenSource.observeOn(schedulers.main).subscribeNoErrors { isFullscreen ->
                        view.setPlayerFocusable(isFullscreen)
                        view.isPlayerInFocus(isFullscreen)
                    },
                )
            }

        }

    }

}
