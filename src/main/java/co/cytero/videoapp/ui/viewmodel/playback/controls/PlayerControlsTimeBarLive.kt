/*
 * For live content, hides the time bar and shows a live indicator label when the layout has one.
 * The view model only ties the view's cleanup to its own disposal.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.rx2.Observables
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroTimeBar
import io.reactivex.disposables.Disposable

object PlayerControlsTimeBarLive {

    interface View {

        fun destroy()

        class Impl(
            view: android.view.View,
            private val progressView: CyteroTimeBar
        ) : View {

            // The label may be absent from the layout, so every use goes through a safe call and
            // skips it.
            private val liveLabel = ViewUtils.findNullable<android.view.View>(view, R.id.live_event_indicator)

            init {
                ViewUtils hide progressView
                liveLabel?.apply(ViewUtils::show)
            }

            override fun destroy() {
                ViewUtils hide progressView
                liveLabel?.apply(ViewUtils::hide)
            }
        }
    }

    interface ViewModel : Disposable {
        class Impl(view: View) : BaseViewModel(), ViewModel {
            init {
                // Disposing the view model hides both the bar and the label.
                plusAssign(Observables.doOnDispose { view.destroy() })
            }
        }
    }
}
