/*
 * Loads the playback source for one EPG channel and drives a loading and error overlay from the
 * result. The ViewModel requests the source once and shares it between two subscriptions. Both
 * subscriptions update the View on the main scheduler: one hides the progress indicator and
 * toggles the error, and the other picks the error text. A successful source can be turned into an
 * error before either subscription sees it.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes

import co.cytero.common.data.LoadUrlException
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.AccessType
import co.cytero.core.data.entity.toVideoId
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.domain.bundle.BundleDelegate
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.ofType

object EpgUrlLoader {
    interface View {
        fun setLoadingVisibility(visible: Boolean)
        fun setErrorVisibility(visible: Boolean)
        fun setErrorText(@StringRes resId: Int)

        /**
         * Looks up both widgets once, at construction, so the given view must contain these ids.
         */
        class Impl(view: android.view.View) : View {
            private val progress = view.find<ProgressBar>(R.id.player_loading_progress)
            private val error = view.find<TextView>(R.id.player_error)

            override fun setLoadingVisibility(visible: Boolean) {
                progress.setVisibilityWithFade(visible)
            }

            override fun setErrorVisibility(visible: Boolean) {
                error.setVisibilityWithFade(visible)
            }

            override fun setErrorText(resId: Int) {
                error.setText(resId)
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        val contentSource: Observable<ContentSourceProvider.Result>

        class Impl(view: View,
                   contentSourceProvider: ContentSourceProvider,
                   schedulers: SchedulersSet,
                   private val appSettings: ApplicationSettings,
                   private val stringResources: StringResources,
                   bundleDelegate: BundleDelegate,
                   bundleNotPurchased: Observable<Unit>,
                   private val channel: EpgViewData.Channel) : BaseViewModel(), ViewModel {

            // share() lets both subscriptions made in init use a single upstream request while
            // they stay subscribed, instead of each one starting its own load.
            override val contentSource: Observable<ContentSourceProvider.Result> = contentSourceProvider
                    .provideEpgSource(channel.id)
                    .map { tryReturnUnplayable(it) }
                    .toObservable()
                    .share()

            init {
                // The overlay starts in the loading state, with the error hidden until a result
                // arrives.
                view.setLoadingVisibility(true)
                view.setErrorVisibility(false)
                // When the ViewModel is disposed, both indicators are hidden so the overlay does
                // not linger after loading is abandoned.
                this += Observables.doOnDispose {
                    view.setLoadingVisibility(false)
                    view.setErrorVisibility(false)
                }
                this += contentSource
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { result ->
                    view.setLoadingVisibility(false)
                    // Every result ends loading, and only an Error result shows the error view; a
                    // Success hides any earlier error.
                    view.setErrorVisibility(result is ContentSourceProvider.Result.Error)
                }

                // When the bundle delegate can handle bundled-video errors, a Bundle payment error
                // is held back until bundleNotPurchased emits, and each emission re-sends that
                // same error. switchMap drops a pending wait if a newer error arrives, and
                // distinctUntilChanged skips repeats equal to the last result.
                this += contentSource
                        .ofType<ContentSourceProvider.Result.Error>()
                        .switchMap { result ->
                            if (!bundleDelegate.canHandleBundledVideoError()) {
                                Observable.just(result)
                            } else when (result.reason) {
                                is LoadUrlException.PaymentRequired.Bundle ->
                                    bundleNotPurchased.map { result }
                                else -> Observable.just(result)
                            }
                        }
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { result ->
                    when (result.reason) {
                        is LoadUrlException.PaymentRequired ->
                            view.setErrorText(R.string.subscriptions_for_channel_title)
                        is LoadUrlException.PaymentOptionsNotProvided,
                        is LoadUrlException.Unplayable ->
                            view.setErrorText(R.string.playback_failed_unplayble)
                        else -> view.setErrorText(R.string.epg_playback_failed)
                    }
                    // The text is chosen before the error is made visible. A PaymentRequired error
                    // gets the subscription title, PaymentOptionsNotProvided or Unplayable gets
                    // the unplayable message, and any other reason gets the generic EPG failure.
                    view.setErrorVisibility(true)
                }
            }

            // Example: a Success result with isUserAuthEnabled false and a REQUIRES_LOGIN channel
            // becomes an Error carrying Unplayable, so the unplayable text is shown. If any of the
            // three conditions fails, the result passes through unchanged.
            private fun tryReturnUnplayable(result: ContentSourceProvider.Result): ContentSourceProvider.Result {
                return if (result is ContentSourceProvider.Result.Success &&
                        !appSettings.isUserAuthEnabled &&
                        channel.accessType == AccessType.REQUIRES_LOGIN) {

                    val unplayable = LoadUrlException.Unplayable(
                            stringResources.getString(R.string.playback_failed_unplayble),
                            channel.id.toVideoId())

                    ContentSourceProvider.Result.Error(unplayable)

                } else result
            }
        }
    }
}
