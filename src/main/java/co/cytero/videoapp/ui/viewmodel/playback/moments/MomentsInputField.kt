/*
 * Builds a comment box for posting moments, which are text notes tied to a playback time, on a
 * video. The view holds the text field, a timestamp button and a duration picker. The view model
 * drives them with RxJava streams. The `timestamp` subject is the shared state: playback progress
 * feeds it while neither the field nor the picker is active, and a picked time feeds it otherwise.
 * Its latest value goes with each sent moment and is shown on the button. Every subscription is
 * added through `plusAssign`, so disposing the view model stops them all.
 */
package co.cytero.videoapp.ui.viewmodel.playback.moments

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.moments.MomentViewData
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.service.MomentsApiService
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.data.profile.UserIdSource
import co.cytero.core.ui.viewmodels.BaseInputField
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.DO_NOTHING
import co.cytero.extenstions.PlayerUtils
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterFalse
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.videoplayer.VideoPlayer

object MomentsInputField {

    interface View: BaseInputField.View {
        val timestampClicked: Observable<Unit>
        fun setTimestamp(time: Long)
        fun provideDurationPickerView(): MomentsDurationPicker.View

        class Impl(
            private val root: ViewGroup,
            private val inputFieldContainer: ViewGroup
        ) : View, BaseInputField.View by BaseInputField.View.Impl(inputFieldContainer) {

            private val timestamp = root.find<Button>(R.id.timestamp)
            /**
             * `share()` lets the login check and the picker-opening stream use a single click
             * listener.
             */
            override val timestampClicked = timestamp.clicks().share()

            override fun setTimestamp(time: Long) {
                // Formats the time into display text plus a spoken form, used as the button's text
                // and content description.
                PlayerUtils.getStringForTimeWithAccessibility(root.resources, time).also {
                    timestamp.text = it.time
                    timestamp.contentDescription = it.accessibility
                }
            }

            override fun provideDurationPickerView(): MomentsDurationPicker.View {
                // Requires the root's context to be an `Activity`, or the cast throws.
                return MomentsDurationPicker.View.Impl(root.context as Activity)
            }
        }
    }

    interface ViewModel: Disposable, BaseInputField.ViewModel {
        val momentAdded: Observable<MomentViewData>

        class Impl(
            internal val view: View,
            private val onTouchEvent: Observable<ActivityHolder.Touch>,
            private val stringResources: StringResources,
            private val momentsFactory: MomentsFactory,
            private val apiService: MomentsApiService,
            private val adsController: AdsController,
            private val userIdSource: UserIdSource,
            private val sessionSource: SessionTypeSource,
            private val schedulers: SchedulersSet,
            private val entity: VideoInfoEntity,
            private val momentsRequestFailed: Observable<Boolean>,
            private val progress: Observable<VideoPlayer.Progress>,
            private val openLogin: (EmailAuthParameters) -> Unit
        )
            : ViewModel,
            BaseInputField.ViewModel by BaseInputField.ViewModel.Impl(view, stringResources)
        {
            // Emits one item per moment the server accepted, holding the returned data, the sent
            // text and its time.
            override val momentAdded = PublishSubject.create<MomentViewData>()
            // A `PublishSubject` has no initial value, so `withLatestFrom` in the send chain drops
            // any send made before the first timestamp arrives.
            internal val timestamp = PublishSubject.create<Long>()
            // Starts at false so the `combineLatest` in `observeTimestamp` can emit before any
            // picker opens.
            internal val timepickerOpened = BehaviorSubject.createDefault(false)

            init {
                with(view) {
                    setHint(stringResources.getString(R.string.add_comment_hint))
                    // Hide the keyboard on a touch outside the field, on send and while an ad is playing
                    val shouldHideInputField = Observable.merge(
                        inputFieldFocused
                            .switchMap { focused ->
                                if (focused) {
                                    // While the field is focused, each touch is checked against
                                    // the field's bounds. `switchMap` drops the touch stream as
                                    // soon as focus is lost.
                                    onTouchEvent
                                } else {
                                    Observable.never()
                                }
                            }
                            .map { (x, y) -> !intersectsTouch(x, y) },
                        sendClicked.map { true },
                        enterPressed.map { true },
                        adsController.state.map { it != AdsController.AdState.Idle },
                    )
                        .filterTrue()
                        .observeOn(schedulers.main)
                    // Each true value hides the keyboard on the main thread. The subscription is
                    // held so it is disposed with the rest.
                    plusAssign(shouldHideInputField.subscribeNoErrors { hideKeyboard() })
                }

                // Order matters: the send chain subscribes to `timestamp` before
                // `observeTimestamp` starts feeding it, so the first progress value is not lost.
                observeMomentSending()
                observeTimestamp()
            }

            private fun observeMomentSending() {
                val messageSent = Observable.merge(view.sendClicked, view.enterPressed)

                // Sends made while an ad is not idle are dropped. `share()` keeps `getText` and
                // `withLatestFrom` from running a second time for the request-started stream.
                val newMoment = messageSent
                    .mapToLatestFrom(adsController.state)
                    .filterTrue { it == AdsController.AdState.Idle }
                    .map { view.getText() }
                    .withLatestFrom(userIdSource.id.filterSome(), timestamp) { text, userId, time ->
                        Triple(text, userId, time)
                    }
                    .share()

                val momentRequestStarted = newMoment.map { true }

                // `switchMapSingle` disposes a pending request when a new send arrives, so only
                // the latest request's result is handled.
                val serverResult = newMoment
                    .switchMapSingle { (text, userId, time) ->
                        apiService
                            .addMoment(userId, entity.id.id, text, time)
                            .observeOn(schedulers.main)
                            .doOnSuccess {
                                // Only a success clears the text and emits a moment. Other results
                                // just end the sending state and leave the text for another try.
                                if (it is NetworkResult.Success) {
                                    view.clearText()
                                    momentAdded.onNext(
                                        MomentViewData(
                                            it.data,
                                            text,
                                            time
                                        )
                                    )
                                }
                            }
                    }

                val postingRequestStopped = serverResult.map { false }

                // Example: two quick sends give true, true, which collapse to one true. The first
                // request is switched away, so only one false follows.
                val sendingStates = Observable.merge(
                    momentRequestStarted,
                    postingRequestStopped
                )
                    .distinctUntilChanged()
                    .share()

                // `startWith(false)` hides the progress indicator until the first send.
                val sendingUiSates = sendingStates.startWith(false).distinctUntilChanged()
                plusAssign(
                    sendingUiSates
                        .observeOn(schedulers.main)
                    .subscribeNoErrors(view::setProgressVisibility)
                )

                // The send button is the inverse of the sending state: it is hidden while a
                // request runs and shown again when a result arrives.
                val sendingApiStates = sendingStates.startWith(false)
                plusAssign(
                    sendingApiStates.map { !it }.distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors(view::setSendButtonVisibility)
                )
            }

            private fun observeTimestamp() {
                // Track the playback position only while neither the field nor the picker is active
                val eligible = Observable.combineLatest(
                    view.inputFieldFocused.startWith(false),
                    timepickerOpened,
                    BiFunction<Boolean, Boolean, Boolean> { focused, opened -> focused || opened }
                )
                    .map { !it }
                    .distinctUntilChanged()

                plusAssign(
                    eligible
                        .switchMap { eligible -> if (eligible) progress else Observable.never() }
                        .map { it.progress }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors(timestamp::onNext)
                )

                // The field is focusable only when the moments request has not failed, the session
                // is authorized and no ad is playing. `combineLatest` waits until all three
                // sources have emitted.
                val eligibleToShow = Observable.combineLatest(
                    momentsRequestFailed,
                    sessionSource.sessionType.map { it.isAuthorized() },
                    adsController.state.map { it != AdsController.AdState.Idle },
                    Function3<Boolean, Boolean, Boolean, Boolean> { requestFailed, authorized, playingAd ->
                        !requestFailed && authorized && !playingAd
                    }
                )
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)

                plusAssign(eligibleToShow.subscribeNoErrors(view::setFocusableInput))

                // A tap on the field or the timestamp from a session that is not authorized opens
                // login instead.
                plusAssign(
                    Observable.merge(
                        view.inputFieldClicked,
                        view.timestampClicked,
                    )
                        .mapToLatestFrom(sessionSource.sessionType)
                        .map { it.isAuthorized() }
                        .filterFalse()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors {
                            openLogin(EmailAuthParameters(true, false, "from_live_chat"))
                        }
                )

                // The picker opens only for an authorized session with no ad playing. It gets the
                // latest progress, and only if that progress has a duration above zero.
                plusAssign(
                    view
                        .timestampClicked
                        .withLatestFrom(
                            sessionSource.sessionType,
                            adsController.state
                        ) { clicked, logined, adState -> Triple(clicked, logined, adState) }
                        .filterTrue { (_, logined, adState) ->
                            logined.isAuthorized() && adState == AdsController.AdState.Idle
                        }
                        .mapToLatestFrom(progress)
                        .filterTrue { it.duration > 0 }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors {
                            // Marking the picker open first pauses progress tracking, so the
                            // picked time is not overwritten. When the picker is disposed, the
                            // flag resets and tracking resumes, unless the field is focused.
                            timepickerOpened.onNext(true)
                            view.hideKeyboard()
                            val picker = momentsFactory
                                .createDurationPicker(
                                    view.provideDurationPickerView(),
                                    it,
                                    { time -> timestamp.onNext(time) },
                                    DO_NOTHING
                                )
                            picker.plusAssign(Observables.doOnDispose { timepickerOpened.onNext(false) })
                            // Holding the picker means disposing the view model also disposes an
                            // open picker.
                            plusAssign(picker)
                        }
                )

                // `distinctUntilChanged` skips relabelling when progress repeats the same time.
                plusAssign(
                    timestamp
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors(view::setTimestamp)
                )
            }
        }
    }
}
