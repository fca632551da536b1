/*
 * Shows a double-click hint title only while the guide is not fullscreen. The view model hides the
 * hint at start, then turns each change of the fullscreen flag into the opposite visibility on the
 * main scheduler. It also hides the hint again on dispose. The View fades its single TextView in
 * or out.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.widget.TextView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object EpgDoubleClickTitle {
    interface ViewModel : Disposable {
        class Impl(
            view: View,
            schedulers: SchedulersSet,
            isFullscreenSource: Observable<Boolean>
        ) : BaseViewModel(), ViewModel {
            init {
                view.setDoubleClickVisibility(false)

                this += Observables.doOnDispose { view.setDoubleClickVisibility(false) }
                // distinctUntilChanged keeps repeated equal flags from triggering the same fade
                // again.
                this += isFullscreenSource
                    .distinctUntilChanged()
                    .map { isFullscreen -> !isFullscreen }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { visible -> view.setDoubleClickVisibility(visible) }
            }
        }
    }

    interface View {
        fun setDoubleClickVisibility(visible: Boolean)

        class Impl(view: android.view.View) : View {
            private val doubleClickTitle = view.find<TextView>(R.id.double_click_title)

            override fun setDoubleClickVisibility(visible: Boolean) {
                doubleClickTitle.setVisibilityWithFade(visible)
            }
        }
    }
}
