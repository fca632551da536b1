/*
 * Shows the error variant of the player controls: the view inflates the error controls layout into
 * the controls container, hides the progress bar found under root, and removes the inflated layout
 * again on destroy. The view model only ties that removal to its own disposal, so disposing it is
 * what tears the error controls down.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.view.ViewGroup

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroTimeBar

import io.reactivex.disposables.Disposable

object ErrorPlayerControls {
    interface View {
        fun destroy()

        class Impl(
            root: ViewGroup,
            private val controlsContainer: ViewGroup
        ) : View {
            private val controlsView = controlsContainer
                .inflate(R.layout.view_playback_exo_player_controls_error)
                .also { controlsContainer.addView(it) }

            // The progress bar lives under root, not in the inflated error layout, so it is hidden
            // here at construction and nothing in this class shows it again.
            private val timeBar: CyteroTimeBar = root
                .find<CyteroTimeBar>(R.id.playback_control_progress)
                .also { it.setVisible(false) }

            override fun destroy() {
                controlsContainer.removeView(controlsView)
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        class Impl(
            private val view: View
        ) : BaseViewModel(), ViewModel {
            init {
                plusAssign(Observables.doOnDispose { view.destroy() })
            }
        }
    }
}
