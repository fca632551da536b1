/*
 * Builds the player controls overlay for local playback and decides when it is visible. View.Base
 * inflates the controls layout, exposes container and fullscreen clicks, and hands out sub-views
 * for play/pause, position labels, time bars and rewind/forward; Landscape and Portrait differ
 * only in where the progress bar is looked up. ViewModel.Impl asks the factory for one view model
 * per sub-control and rebuilds all of them except play/pause whenever the ad state flips. A single
 * overlayVisible subject is driven by taps, accessibility and touch-mode state, and a debounced
 * auto-hide timer. Disposing the view model removes the inflated layout.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.view.ViewGroup
import android.widget.ImageButton

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.TouchExplorationStateProvider
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroTimeBar

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import tv.powr.videoplayer.VideoPlayer

object LocalPlayerControls {
    /**
     * This is the quiet period the auto-hide inputs must hold before the controls hide, so a
     * visible, playing, untouched overlay hides 3 seconds after its last input change.
     */
    private const val HIDE_CONTROLS_DELAY_SECONDS = 3L

    interface View {
        fun setControlsVisibility(visible: Boolean)
        fun destroy()

        val onControlsClicked: Observable<Unit>
        val fullscreenClicked: Observable<Unit>

        fun createControlsPlayPause(): PlayerControlsPlayPause.View
        fun createControlsPositionLabels(): PlayerControlsPositionLabels.View
        fun createControlsTimeBar(): PlayerControlsTimeBar.View
        fun createControlsTimeBarLive(): PlayerControlsTimeBarLive.View
        fun createControlsRewindForward(): PlayerControlsRewindForward.View

        abstract class Base(
            private val controlsContainer: ViewGroup,
            private val bufferingView: android.view.View
        ) : View {
            private val controlsView = controlsContainer.inflate(
                R.layout.view_playback_exo_player_controls
            ).also { controlsContainer.addView(it) }

            /**
             * Subclasses supply this, and only the time bar factory methods read it; those methods
             * run after construction, when the subclass has already set it.
             */
            protected abstract val timeBar: CyteroTimeBar

            private val fullscreenButton: ImageButton = controlsView
                .find(R.id.btn_fullscreen)

            /**
             * Clicks anywhere on the container reach the view model, which uses them to toggle the
             * overlay.
             */
            override val onControlsClicked: Observable<Unit> = controlsContainer
                .clicks()
            override val fullscreenClicked: Observable<Unit> = fullscreenButton
                .clicks()

            override fun setControlsVisibility(visible: Boolean) {
                controlsView.setVisibilityWithFade(visible)
            }

            override fun destroy() {
                controlsContainer.removeView(controlsView)
            }

            override fun createControlsPlayPause(): PlayerControlsPlayPause.View =
                PlayerControlsPlayPause.View.Impl(
                    controlsView,
                    bufferingView
                )

            override fun createControlsPositionLabels(): PlayerControlsPositionLabels.View =
                PlayerControlsPositionLabels.View.Impl(controlsView)

            override fun createControlsTimeBar(): PlayerControlsTimeBar.View =
                PlayerControlsTimeBar.View.Impl(timeBar)

            override fun createControlsTimeBarLive(): PlayerControlsTimeBarLive.View =
                PlayerControlsTimeBarLive.View.Impl(
                    controlsView,
                    timeBar
                )

            override fun createControlsRewindForward(): PlayerControlsRewindForward.View =
                PlayerControlsRewindForward.View.Impl(
                    controlsView
                )
        }

        class Landscape(
            controlsContainer: ViewGroup,
            bufferingView: android.view.View
        ) : Base(controlsContainer, bufferingView) {
            /**
             * In landscape the progress bar sits inside the controls container.
             */
            override val timeBar: CyteroTimeBar = controlsContainer
                .find(R.id.playback_control_progress)
        }

        class Portrait(
            root: ViewGroup,
            controlsContainer: ViewGroup,
            bufferingView: android.view.View
        ) : Base(controlsContainer, bufferingView) {
            /**
             * In portrait the progress bar is looked up from root, outside the controls container.
             */
            override val timeBar: CyteroTimeBar = root
                .find(R.id.playback_control_progress)
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        val fullscreenClicked: Observable<Unit>

        class Impl(
            view: View,
            playingVideoEntity: PlayingVideoEntity,
            touchExplorationStateProvider: TouchExplorationStateProvider,
            schedulers: SchedulersSet,
            factory: PlayerControlsViewModelFactory,
            adsController: AdsController,
            touchModeState: Observable<Boolean>,
            videoPlayer: VideoPlayer
        ) : BaseViewModel(), ViewModel {
            // This is the parent of every sub-control view model. The play/pause one is added once
            // and kept, while the others go into a nested child that is cleared on each ad state
            // change.
            private val controls = newChildDisposable()

            override val fullscreenClicked = view.fullscreenClicked

            init {
                // This subject is the single source of visibility and has no initial value, so
                // hideTimeout's combineLatest emits nothing until the first show or hide request
                // arrives.
                val overlayVisible = BehaviorSubject.create<Boolean>()
                // The non-live time bar's inTouch stream feeds this, so dragging the bar holds off
                // auto-hide.
                val touchingScreen = PublishSubject.create<Boolean>()
                // distinctUntilChanged drops repeated states, so hideTimeout re-evaluates only on
                // a real state change; replay(1) hands the last state to a new subscriber while
                // connected.
                val playerPlaybackState = videoPlayer
                    .state
                    .distinctUntilChanged()
                    .replay(1)
                    .refCount()
                val isLiveEvent = playingVideoEntity is PlayingVideoEntity.LiveEvent

                // Registering this here means disposing the view model removes the inflated
                // controls layout.
                plusAssign(Observables.doOnDispose { view.destroy() })

                controls += factory.createControlsPlayPause(
                    view.createControlsPlayPause(),
                    isLiveEvent,
                    videoPlayer
                )

                // Clearing this disposes the rebuilt controls without touching play/pause, which
                // is held directly in controls.
                val controlsViewModels = controls.newChildDisposable()

                // Any ad state other than Idle counts as active. Because of distinctUntilChanged,
                // the rebuild below runs only when this flips, and it runs on the main thread,
                // where the sub-views are created.
                val adActive = adsController
                    .state
                    .map { it != AdsController.AdState.Idle }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)

                // Rebuilds the remaining controls whenever an ad starts or ends
                controls += adActive.subscribeNoErrors { isAdActive ->
                    controlsViewModels.clear()
                    if (isAdActive) {
                        // The overlay hides when an ad starts, and the remaining controls stay
                        // cleared until the ad state returns to Idle.
                        overlayVisible.onNext(false)
                    } else {
                        controlsViewModels += factory.createControlsRewindForward(
                            view.createControlsRewindForward(),
                            videoPlayer
                        )
                        // Live events get the live time bar; the two time bars are never built
                        // together. The position labels read the time bar's duration and position.
                        if (isLiveEvent) {
                            controlsViewModels += factory.createControlsTimeBarLive(
                                view.createControlsTimeBarLive()
                            )
                        } else {
                            val timeBar = factory.createControlsTimeBar(
                                view.createControlsTimeBar(),
                                overlayVisible,
                                videoPlayer
                            )
                            controlsViewModels += timeBar
                            // Drags on the progress bar are forwarded here so auto-hide waits
                            // while the user scrubs.
                            controlsViewModels += timeBar.inTouch.subscribeNoErrors(touchingScreen::onNext)
                            controlsViewModels += factory.createControlsPositionLabels(
                                view.createControlsPositionLabels(),
                                timeBar.duration,
                                timeBar.position
                            )
                        }
                    }
                }

                // startWith(false) makes the controls start hidden before overlayVisible has any
                // value, and distinctUntilChanged skips repeated requests so the fade runs only on
                // a real change.
                val visibility = overlayVisible
                    .startWith(false)
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)

                plusAssign(visibility.subscribeNoErrors { view.setControlsVisibility(it) })

                // Controls may only auto-hide while visible, not paused and not being touched
                val hideTimeout = Observable.combineLatest(
                    overlayVisible,
                    touchingScreen.startWith(false),
                    playerPlaybackState
                ) { visible: Boolean, touching: Boolean, state: VideoPlayer.State ->
                    visible && state != VideoPlayer.State.Paused && !touching
                }

                // replay(1).refCount shares one provider subscription between the timeout gate and
                // the show requests below, and replays the latest value to whichever subscribes
                // second.
                val touchExplorationState = touchExplorationStateProvider
                    .isEnabled()
                    .replay(1)
                    .refCount()

                // Container clicks and ad taps both flip the overlay. With the overlay visible, a
                // click emits false; with it hidden or not yet set, a click emits true.
                val toggleControls = Observable.merge(
                    view.onControlsClicked,
                    adsController.tapped
                )
                    .withLatestFrom(overlayVisible.startWith(false)) { _, controlsVisible -> !controlsVisible }

                // This is true when touch exploration is on or the view is out of touch mode, and
                // in either case the switchMap below turns auto-hide off.
                val triggerTimeoutWhenWithoutTouchInput = Observable.combineLatest(
                    touchExplorationState,
                    touchModeState
                ) { inTouchExplorationMode, inTouchMode ->
                    inTouchExplorationMode or !inTouchMode
                }

                // The debounce runs on the computation scheduler, so the resulting false reaches
                // overlayVisible off the main thread; the visibility chain moves it back with
                // observeOn(main).
                val controlsTimeout = triggerTimeoutWhenWithoutTouchInput
                    .switchMap {
                        if (it) {
                            // The false emitted here is dropped by filterTrue, so no hide request
                            // is produced while this branch is active.
                            Observable.just(false)
                        } else {
                            // startWith(true) arms the timer on switching into touch input, so the
                            // controls hide 3 seconds later even before hideTimeout emits. Each
                            // later value restarts the debounce; for example, pausing at 2 seconds
                            // emits false, and filterTrue then drops it, cancelling the hide.
                            hideTimeout.startWith(true)
                        }
                    }
                    .debounce(HIDE_CONTROLS_DELAY_SECONDS, TimeUnit.SECONDS, schedulers.computation)
                    .filterTrue()
                    .map { false }

                // Every show or hide request passes through here. Touch exploration turning on or
                // leaving touch mode forces the overlay shown, taps toggle it, and the timeout
                // hides it.
                val requestToShowControls = Observable.merge(
                    touchExplorationState.filterTrue(),
                    touchModeState.map { !it }.filterTrue(),
                    toggleControls,
                    controlsTimeout
                )

                // Writing back into overlayVisible closes the loop, because the new value
                // re-evaluates hideTimeout and becomes the state that the next toggle reads.
                plusAssign(requestToShowControls.subscribeNoErrors { overlayVisible.onNext(it) })
            }
        }
    }
}
