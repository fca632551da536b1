/*
 * Builds the screen shown when a video fails to load, choosing per error type between showing the
 * error text and asking another screen to open. ViewModel.Impl reads the failed state once in its
 * constructor, branches on the error's class, and emits on one of three subjects that the host
 * observes to navigate to the funnel, bundle or login screen. View.Impl attaches its layout to the
 * parent only when a message is shown, so the navigation paths leave it detached. Disposing the
 * view model removes the layout and ends the back-button subscriptions.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.Funnel
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.data.DataProvider

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

object ErrorLoadingVideo {

    interface ViewModel : Disposable, AddDisposable {
        val onShowBundlesScreen: Observable<BundleArgs>
        val onShowFunnelScreen: Observable<Unit>
        val onShowLoginScreen: Observable<Unit>

        class Impl(
            private val view: View,
            activityHolder: ActivityHolder,
            error: PlaybackQueueController.State.Error,
            private val funnelProvider: FunnelProvider,
            private val sessionTypeSource: SessionTypeSource
        ) : BaseViewModel(), ErrorLoadingVideo.ViewModel {

            private val entity = error.playingEntity

            // BehaviorSubjects keep the last emitted value, so a navigation request made during
            // init still reaches an observer that subscribes after construction.
            override val onShowFunnelScreen: Subject<Unit> = BehaviorSubject.create()
            override val onShowLoginScreen: Subject<Unit> = BehaviorSubject.create()
            override val onShowBundlesScreen: Subject<BundleArgs> = BehaviorSubject.create()

            init {
                // Registered with the view model's disposables so that disposing it also detaches
                // the error layout from its parent.
                this += Observables.doOnDispose { view.destroy() }

                // Either the system back key or the layout's back button closes the hosting
                // activity; if the holder has no activity at that moment, the press does nothing.
                this += Observable.merge(
                    activityHolder.systemBackPressed,
                    view.onBackClicked
                )
                    .subscribeNoErrors { activityHolder.activity?.finish() }

                when (error.error) {
                    is LoadUrlException.PaymentRequired.Bundle -> handleBundleRequired(error.error)
                    is LoadUrlException.PaymentRequired.Rental -> handleRentalRequired(error.error)
                    is LoadUrlException.Geoblocked -> view.showErrorMessage(error.error.message)
                    is LoadUrlException.Unplayable -> view.showErrorMessage(error.error.message)
                    is LoadUrlException.NetworkError -> view.showErrorMessage(error.error.message)
                    is LoadUrlException.PaymentOptionsNotProvided -> view.showErrorMessage(error.error.message)
                }
            }

            private fun handleBundleRequired(error: LoadUrlException.PaymentRequired.Bundle) {
                // A consumer with a funnel goes to the funnel screen instead of the bundle picker;
                // the funnel is re-read from the data provider on each call.
                if (funnelProvider.funnel != null) {
                    onShowFunnelScreen.onNext(Unit)
                } else {
                    // Rebinding the property to a local lets the when smart-cast it; an episode is
                    // labelled with its series title, and any other entity with its own video
                    // title.
                    val title = when (val entity = entity) {
                        is PlayingVideoEntity.Episode -> entity.series.title
                        else -> entity.video.title
                    }

                    onShowBundlesScreen.onNext(
                        BundleArgs.Product(
                            error.bundleIds,
                            error.recommendedBundleId,
                            error.productIds,
                            error.playableId,
                            ContentMetadata(title)
                        )
                    )
                }
            }

            private fun handleRentalRequired(error: LoadUrlException.PaymentRequired.Rental) {
                // take(1) reads the current session type once, so later login changes do not
                // re-run this branch: an authorized user sees the error text, and anyone else is
                // sent to login.
                this += sessionTypeSource.sessionType
                    .take(1)
                    .map(SessionTypeSource.SessionType::isAuthorized)
                    .subscribeNoErrors { isAuthorized ->
                        if (isAuthorized) {
                            view.showErrorMessage(error.message)
                        } else {
                            onShowLoginScreen.onNext(Unit)
                        }
                    }
            }

        }
    }

    interface View {
        fun destroy()
        val onBackClicked: Observable<Unit>
        fun showErrorMessage(message: String)

        class Impl(private val parent: ViewGroup) : ErrorLoadingVideo.View {

            // showErrorMessage adds this layout to parent and destroy removes it, so it is visible
            // only on the error-message paths.
            private val view = parent.inflate(
                R.layout.view_playback_error
            ) as ViewGroup

            private val backButton = view.find<ImageButton>(R.id.back_button)
            private val error = view.find<TextView>(R.id.error)

            override val onBackClicked = backButton.clicks()

            override fun showErrorMessage(message: String) {
                error.text = message
                parent.addView(view)
            }

            override fun destroy() {
                parent.removeView(view)
            }

        }
    }

    interface FunnelProvider {
        val funnel: Funnel?

        class Impl(private val data: DataProvider) : FunnelProvider {
            override val funnel: Funnel? get() = data.consumer.funnel
        }
    }

}
