/*
 * Runs a TV sign-in screen that shows a login code and waits until the code has been entered
 * elsewhere. On creation, Impl subscribes to the View's click streams and to ActivityHolder
 * events, passing each subscription to plusAssign. The first code is requested immediately, and
 * the code is then polled every few seconds. A PublishSubject flag gates new code requests and
 * also drives whether the request button is enabled. The subscriptions are registered in order so
 * that the flag's listeners exist before the initial request pushes true into it.
 */
package co.cytero.tvapp.ui.viewmodel.auth

import android.app.Activity
import android.widget.TextView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.CoreApplication
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.filterByLatestFrom
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.domain.auth.AuthInteractorTv
import co.cytero.videoapp.R
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.Unit

object AuthByCode {
    interface ViewModel : Disposable {

        class Impl(
            view: co.cytero.tvapp.ui.viewmodel.auth.AuthByCode.View,
            withSkipButton: Boolean,
            private val activityHolder: ActivityHolder,
            private val authInteractorTv: AuthInteractorTv,
            private val screenAnalytics: ScreenAnalytics,
            private val schedulers: SchedulersSet
        ) : BaseViewModel(), ViewModel {

            init {

                // The flag is true from the moment a code request starts until the one-minute
                // debounce below resets it to false. A PublishSubject has no current value, so
                // readers see it through startWith(false) to begin with the gate open.
                val codeRequestTimingSignal: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

                view.setSkipButtonVisibility(withSkipButton)

                // The screen is tracked on every transition to Visible, so returning to the
                // activity tracks it again.
                plusAssign(
                    activityHolder.visibilityState
                        .filter { it == ActivityHolder.VisibilityState.Visible }
                        .subscribe { screenAnalytics.trackScreen(Screen.SecondScreenLogin) }
                )

                // Requesting a new code stays blocked for a minute after the last request
                plusAssign(
                    codeRequestTimingSignal.debounce(1, TimeUnit.MINUTES, schedulers.computation)
                        .filterTrue()
                        .subscribeNoErrors { codeRequestTimingSignal.onNext(false) }
                )

                // This is registered before the request stream, so the true pushed by the initial
                // request disables the button at once. distinctUntilChanged skips repeated values,
                // so the view is only touched when the state changes.
                plusAssign(
                    codeRequestTimingSignal.distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { view.setRequestNewCodeEnabled(!it) }
                )

                // Skipping ends the screen with the same Success result as a confirmed login.
                plusAssign(
                    view.onSkipClicked
                        .subscribeNoErrors {
                            activityHolder.finishWithResult(ActivityHolder.Result.Success)
                        }
                )

                // Back ends the screen as Canceled instead of leaving the activity to its default
                // handling.
                plusAssign(
                    activityHolder.systemBackPressed
                        .subscribeNoErrors {
                            activityHolder.finishWithResult(ActivityHolder.Result.Canceled)
                        }
                )

                // Example: at 0s the startWith(Unit) passes the open gate, sets the flag to true
                // and requests a code. A click at 30s reads true and is dropped. At 60s the
                // debounce resets the flag, and the next click requests again. switchMap discards
                // the result of an older request once a newer one starts.
                plusAssign(
                    view.onRequestNewCodeClicked
                        .startWith(Unit)
                        .filterByLatestFrom(codeRequestTimingSignal.startWith(false)) { !it }
                        .doOnNext { codeRequestTimingSignal.onNext(true) }
                        .switchMap { authInteractorTv.generateLoginCode() }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors {
                            // Failed results leave the previous code on screen, and the cooldown
                            // still runs.
                            if (it is NetworkResult.Success) {
                                view.setLoginCode(it.data)
                            }
                        }
                )

                checkAuthByCode()
            }

            // Polls every 7 seconds whether the code was entered, skipping ticks while a check is running
            private fun checkAuthByCode() {
                // The flag is true while a check is running. It is only reset on a non-success
                // result, so after a Success it stays true and later ticks are dropped. Example: a
                // check starts at 7s and answers at 17s, so the 14s tick is dropped and the next
                // check runs at 21s.
                val codeCheckStimingSignal: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

                plusAssign(
                    Observable.interval(7, TimeUnit.SECONDS, schedulers.computation)
                        .filterByLatestFrom(codeCheckStimingSignal.startWith(false)) { !it }
                        .doOnNext { codeCheckStimingSignal.onNext(true) }
                        .switchMap { authInteractorTv.checkLoginCodeEntered() }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors {
                            when (it) {
                                is NetworkResult.Success -> {
                                    activityHolder.finishWithResult(ActivityHolder.Result.Success)
                                }
                                else -> {
                                    codeCheckStimingSignal.onNext(false)
                                }
                            }
                        }
                )
            }
        }
    }

    interface View {

        fun setSkipButtonVisibility(visible: Boolean)

        fun setLoginCode(code: String)

        fun setRequestNewCodeEnabled(enable: Boolean)

        val onRequestNewCodeClicked: Observable<Unit>

        val onSkipClicked: Observable<Unit>

        /**
         * Widgets are looked up once in the constructor, so the activity's layout with these ids
         * must already be set.
         */
        class Impl(activity: Activity) : co.cytero.tvapp.ui.viewmodel.auth.AuthByCode.View {

            private val requestNewCode: android.view.View = activity.findViewById(R.id.btn_new_code)
            private val skipButton: android.view.View = activity.findViewById(R.id.btn_skip)
            private val activationCode: TextView = activity.findViewById(R.id.tvActivationCode)
            private val activationUrlHint: TextView = activity.findViewById(R.id.tvActivationUrlText)
            private val waitingNewCode: TextView = activity.findViewById(R.id.tvHasToWaitForNewCode)

            override val onRequestNewCodeClicked: Observable<Unit> =
                requestNewCode.clicks()

            override val onSkipClicked: Observable<Unit> =
                skipButton.clicks()

            init {
                // The configured link is used as is; when it is empty, the activation_url string
                // is formatted with baseDomain instead.
                activationUrlHint.text =
                    CoreApplication.config.tvActivationLink.ifEmpty {
                        activationUrlHint.resources.getString(
                            R.string.activation_url,
                            CoreApplication.config.baseDomain
                        )
                    }
            }

            override fun setSkipButtonVisibility(visible: Boolean) {
                skipButton.setVisible(visible)
            }

            // When disabled, the button is dimmed to half opacity and the waiting hint is shown.
            // INVISIBLE keeps the hint's layout space, so the screen does not shift when it
            // toggles.
            override fun setRequestNewCodeEnabled(enable: Boolean) {
                requestNewCode.isEnabled = enable
                requestNewCode.alpha =
                    if (enable) {
                        1.0f
                    } else {
                        0.5f
                    }
                waitingNewCode.visibility =
                    if (enable) {
                        android.view.View.INVISIBLE
                    } else {
                        android.view.View.VISIBLE
                    }
            }

            override fun setLoginCode(code: String) {
                // Locale.ROOT keeps uppercasing independent of the device language.
                activationCode.text = code.uppercase(Locale.ROOT)
            }
        }
    }
}
