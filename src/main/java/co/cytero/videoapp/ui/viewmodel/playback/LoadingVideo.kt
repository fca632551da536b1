/*
 * Shows a loading indicator while a video is prepared: the view fades in as soon as View.Impl is
 * built and fades out when the view model is disposed. Meanwhile the system back key finishes the
 * hosting activity, if there is one.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade

import io.reactivex.disposables.Disposable

object LoadingVideo {

    interface ViewModel : Disposable, AddDisposable {
        class Impl(view: View, activityHolder: ActivityHolder) : BaseViewModel(),
            LoadingVideo.ViewModel {

            init {
                // Ties the fade-out to disposal of the view model, so the indicator stays until
                // its owner disposes it.
                this += Observables.doOnDispose { view.destroy() }

                this += activityHolder.systemBackPressed
                    .subscribeNoErrors { activityHolder.activity?.finish() }
            }

        }
    }

    interface View {
        fun destroy()

        class Impl(private val view: android.view.View) : LoadingVideo.View {

            init {
                view.setVisibilityWithFade(true)
            }

            override fun destroy() {
                view.setVisibilityWithFade(false)
            }

        }
    }

}
