/*
 * Shows the My Library loading indicator by fading in an existing view when the view is built and
 * fading it out when the view model is disposed.
 */
package co.cytero.videoapp.ui.viewmodel.myLibrary

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.setVisibilityWithFade

import io.reactivex.disposables.Disposable

object LoadingMyLibrary {

    interface ViewModel : Disposable, AddDisposable {

        class Impl(view: View) : BaseViewModel(), ViewModel {

            init {
                // Ties hiding the indicator to disposal of this view model through a destroy call
                // wrapped by Observables.doOnDispose.
                this += Observables.doOnDispose { view.destroy() }
            }
        }
    }

    interface View {

        fun destroy()

        class Impl(private val view: android.view.View) :
            View {


            init {
                view.setVisibilityWithFade(true)
            }

            // Only fades the view out and leaves it in its parent, unlike the error view, so a new
            // Impl can fade it in again.
            override fun destroy() {
                view.setVisibilityWithFade(false)
            }
        }
    }
}
