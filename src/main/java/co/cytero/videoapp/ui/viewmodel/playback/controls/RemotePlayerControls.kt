/*
 * Builds the controls for a cast session: a View inflates one controls layout into a container,
 * shows or hides the casting device name, and creates sub-views for each control. ViewModel.Impl
 * pairs each sub-view with a child view model from PlayerControlsViewModelFactory. Which controls
 * it creates depends on whether the playing entity is a LiveEvent. Child view models are collected
 * in one disposable, and disposing Impl clears them before the inflated layout is removed.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.view.CyteroTimeBar

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.videoplayer.VideoPlayer

object RemotePlayerControls {

    interface View {
        fun bindCastDeviceName(name: String)

        fun clearCastDeviceName()

        fun createControlsPlayPause(): PlayerControlsPlayPause.View

        fun createControlsPositionLabels(): PlayerControlsPositionLabels.View

        fun createControlsTimeBar(): PlayerControlsTimeBar.View

        fun createControlsTimeBarLive(): PlayerControlsTimeBarLive.View

        fun createControlsRewindForward(): PlayerControlsRewindForward.View

        fun destroy()

        val fullscreenClicked: Observable<Unit>

        // Android view base implementation.
        abstract class Base(
            private val controlsContainer: ViewGroup,
            private val bufferingView: android.view.View
        ) : View {
            // Portrait and Landscape find this widget in different parents, and both the plain and
            // live time-bar sub-views reuse it. It is read only from the create methods, never
            // during Base's init, so subclass initializers have run before it is used.
            protected abstract val timeBar: CyteroTimeBar

            // Inflated and attached while Base is constructed, so the layout appears as soon as a
            // View exists; destroy() removes this same instance.
            private val controlsView =
                controlsContainer.inflate(R.layout.view_playback_exo_player_controls).also {
                    controlsContainer.addView(it)
                }

            private val fullscreenButton = controlsView.find<ImageButton>(R.id.btn_fullscreen)

            private val deviceName = controlsView.find<TextView>(R.id.cast_device_name)

            override val fullscreenClicked = fullscreenButton.clicks()

            init {
                controlsView.setVisibilityWithFade(true)
            }

            override fun destroy() {
                controlsContainer.removeView(controlsView)
                deviceName.setVisible(false)
            }

            override fun bindCastDeviceName(name: String) {
                deviceName.setVisible(true)
                // Loads the format string from application resources and fills in the device name.
                deviceName.text = CyteroApplication.getInstance().resources
                    .getString(R.string.casting_message_format, name)
            }

            override fun clearCastDeviceName() {
                deviceName.text = null
                deviceName.setVisible(false)
            }

            // Each call builds a new sub-view, and ViewModel.Impl calls each create method at most
            // once.
            override fun createControlsPlayPause(): PlayerControlsPlayPause.View =
                PlayerControlsPlayPause.View.Impl(controlsContainer, bufferingView)

            override fun createControlsPositionLabels(): PlayerControlsPositionLabels.View =
                PlayerControlsPositionLabels.View.Impl(controlsContainer)

            override fun createControlsTimeBar(): PlayerControlsTimeBar.View =
                PlayerControlsTimeBar.View.Impl(timeBar)

            override fun createControlsTimeBarLive(): PlayerControlsTimeBarLive.View =
                PlayerControlsTimeBarLive.View.Impl(controlsContainer, timeBar)

            override fun createControlsRewindForward(): PlayerControlsRewindForward.View =
                PlayerControlsRewindForward.View.Impl(controlsContainer)
        }

        class Portrait(
            root: ViewGroup,
            controlsContainer: ViewGroup,
            bufferingView: android.view.View
        ) : Base(controlsContainer, bufferingView) {
            /**
             * The portrait time bar is looked up in root, outside controlsContainer.
             */
            override val timeBar = root.find<CyteroTimeBar>(R.id.playback_control_progress)
        }

        class Landscape(
            controlsContainer: ViewGroup,
            bufferingView: android.view.View
        ) : Base(controlsContainer, bufferingView) {
            /**
             * The landscape time bar is looked up inside controlsContainer itself.
             */
            override val timeBar =
                controlsContainer.find<CyteroTimeBar>(R.id.playback_control_progress)
        }

    }

    interface ViewModel : Disposable, AddDisposable {
        val fullscreenClicked: Observable<Unit>

        class Impl(
            private val view: View,
            playingVideoEntity: PlayingVideoEntity,
            castDeviceName: Observable<Optional<String>>,
            schedulers: SchedulersSet,
            videoPlayer: VideoPlayer,
            private val factory: PlayerControlsViewModelFactory
        ) : BaseViewModel(), ViewModel {

            private val playerDisposable = newChildDisposable()
            // Holds every child view model created in init, so they are released together.
            private val controls = newChildDisposable()

            override val fullscreenClicked = view.fullscreenClicked

            init {
                // Child view models are cleared before view.destroy() removes the layout, so none
                // of them stays subscribed to widgets of a detached layout.
                plusAssign(Observables.doOnDispose {
                    playerDisposable.clear()
                    controls.clear()
                    view.destroy()
                })

                // listen for new name
                plusAssign(castDeviceName
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        // Some shows the formatted name and None hides the label. Because of
                        // distinctUntilChanged, two Some("TV") values in a row bind only once. The
                        // values are observed on the main scheduler before they reach these view
                        // calls.
                        when (it) {
                            is Some -> view.bindCastDeviceName(it.value)
                            is None -> view.clearCastDeviceName()
                        }
                    })

                // bind views with player controls
                val isLive = playingVideoEntity is PlayingVideoEntity.LiveEvent

                // Player play/pause
                controls += factory.createControlsPlayPause(
                    view.createControlsPlayPause(), isLive, videoPlayer
                )

                // A live event gets play/pause plus the live time bar only. Anything else gets
                // play/pause, time bar, position labels and rewind/forward.
                if (isLive) {
                    // Player time bar
                    controls += factory.createControlsTimeBarLive(view.createControlsTimeBarLive())
                } else {
                    // Created first because the position labels below take its duration and
                    // position streams as input.
                    val timeBar = factory.createControlsTimeBar(
                        view.createControlsTimeBar(), Observable.just(true), videoPlayer
                    )

                    // Position labels
                    val positionLabels = factory.createControlsPositionLabels(
                        view.createControlsPositionLabels(), timeBar.duration, timeBar.position
                    )

                    controls += positionLabels
                    controls += timeBar

                    // Rewind/forward
                    controls += factory.createControlsRewindForward(
                        view.createControlsRewindForward(), videoPlayer
                    )
                }
            }
        }
    }
}
