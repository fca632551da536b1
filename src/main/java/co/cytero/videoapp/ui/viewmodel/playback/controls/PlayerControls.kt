/*
 * Builds the player's control overlay and rebuilds it whenever the orientation, the player type or
 * the playback error changes. ViewModel.Impl combines those three streams on the main scheduler,
 * clears the previous set of controls and calls the private factory extension. That extension
 * creates the toolbar plus one of the error, cast or local controls. It forwards their back,
 * hide-system-UI and fullscreen events into the view model's subjects. View.Impl looks up the
 * controls container and the buffering view once and hands them to the sub-view for the chosen
 * orientation. The controls are visible only while the ads controller is idle.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.view.ViewGroup
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.viewmodel.playback.viewData.PlayerErrorViewData
import co.cytero.videoapp.ui.viewmodel.playback.viewData.PlayerErrorViewData.Companion.toErrorViewData
import com.google.android.material.appbar.MaterialToolbar
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.videoplayer.SwitchVideoPlayer

object PlayerControls {
    interface ViewModel : Disposable {
        val backPressed: Observable<Unit>
        val hideSystemUi: Observable<Unit>
        val orientationChangeRequested: Observable<Unit>

        class Impl(
            view: View,
            factory: PlayerControlsViewModelFactory,
            schedulers: SchedulersSet,
            playingVideoEntity: PlayingVideoEntity,
            landscape: Observable<Boolean>,
            adsController: AdsController,
            touchModeState: Observable<Boolean>,
            videoPlayer: SwitchVideoPlayer,
            openLogin: (EmailAuthParameters) -> Unit,
            openInfo: (InfoActivity.Parameters) -> Unit
        ) : BaseViewModel(), ViewModel {
            // Backed by a PublishSubject so the factory's forwarding subscriptions can push into
            // it; subscribers see only events emitted after they subscribe.
            override val backPressed: PublishSubject<Unit> = PublishSubject.create()
            override val hideSystemUi: PublishSubject<Unit> = PublishSubject.create()
            override val orientationChangeRequested: PublishSubject<Unit> = PublishSubject.create()

            init {
                // Disposing the view model calls view.destroy, which removes every child view of
                // the controls container.
                plusAssign(Observables.doOnDispose { view.destroy() })
                // Holds the controls built for the current orientation, player type and error
                val disposables = newChildDisposable()
                // combineLatest emits nothing until all three sources have emitted once, so no
                // controls exist before that. After that, a change in any one source, such as
                // rotating to landscape, re-emits with the latest values of the other two. Results
                // are observed on the main scheduler because the factory builds and binds views.
                plusAssign(Observables
                    .combineLatest(
                        landscape,
                        videoPlayer.playerType,
                        videoPlayer.state.toErrorViewData()
                    )
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { (isLandscape, playerType, error) ->
                        // Rebuilds the controls whenever any of the inputs changes
                        disposables.clear()
                        // Passing this as parent lets the factory forward events into the
                        // subjects. The whole returned bundle lives in the child disposable, so
                        // the next clear() tears down the previous toolbar, controls and
                        // forwarding before new ones are built.
                        disposables += factory.create(
                            view,
                            isLandscape,
                            playerType,
                            error,
                            playingVideoEntity,
                            videoPlayer,
                            touchModeState,
                            landscape,
                            openLogin,
                            openInfo,
                            this
                        )
                    }
                )
                // Any state other than Idle hides the controls. distinctUntilChanged means two
                // non-idle states in a row cause only one setControlsVisible(false) call.
                plusAssign(adsController.state
                    .map { it == AdsController.AdState.Idle }
                    .distinctUntilChanged()
                    .subscribeNoErrors { view.setControlsVisible(it) }
                )
            }
        }
    }

    /**
     * Keeps Android views out of the view model: it only asks this interface for sub-views and
     * visibility changes.
     */
    interface View {
        fun setControlsVisible(visible: Boolean)
        fun createErrorPlayerControlsView(): ErrorPlayerControls.View
        fun createRemotePlayerControlsView(isLandscape: Boolean): RemotePlayerControls.View
        fun createLocalPlayerControlsView(isLandscape: Boolean): LocalPlayerControls.View
        fun createToolbarView(): PlayerControlsToolbar.View
        fun destroy()

        class Impl(private val container: ViewGroup) : View {
            // Both lookups happen once at construction, so the layout must already contain these
            // ids.
            private val controlsContainer: ViewGroup = container.find(R.id.view_player_controls)
            private val bufferingView: android.view.View = container.find(R.id.player_buffering)
            override fun setControlsVisible(visible: Boolean) {
                controlsContainer.setVisible(visible)
            }

            override fun createErrorPlayerControlsView(): ErrorPlayerControls.View {
                return ErrorPlayerControls.View.Impl(container, controlsContainer)
            }

            // Landscape variants get only the controls container and the buffering view, while
            // portrait variants also receive the outer container.
            override fun createRemotePlayerControlsView(isLandscape: Boolean): RemotePlayerControls.View {
                return if (isLandscape) {
                    RemotePlayerControls.View.Landscape(controlsContainer, bufferingView)
                } else {
                    RemotePlayerControls.View.Portrait(container, controlsContainer, bufferingView)
                }
            }

            override fun createLocalPlayerControlsView(isLandscape: Boolean): LocalPlayerControls.View {
                return if (isLandscape) {
                    LocalPlayerControls.View.Landscape(controlsContainer, bufferingView)
                } else {
                    LocalPlayerControls.View.Portrait(container, controlsContainer, bufferingView)
                }
            }

            // The toolbar is looked up inside the controls container, not the outer container.
            override fun createToolbarView(): PlayerControlsToolbar.View = PlayerControlsToolbar.View.Impl(controlsContainer.find<MaterialToolbar>(R.id.toolbar))
            // Only the children are removed; the container itself stays in the layout.
            override fun destroy() {
                controlsContainer.removeAllViews()
            }
        }
    }

    /**
     * Builds the toolbar and, for the current state, the error controls, the cast controls or the
     * local ones, and forwards their events to [parent]. Disposing the result releases them all.
     */
    private fun PlayerControlsViewModelFactory.create(
        view: View,
        isLandscape: Boolean,
        playerType: SwitchVideoPlayer.PlayerType,
        error: Optional<PlayerErrorViewData>,
        playingVideoEntity: PlayingVideoEntity,
        videoPlayer: SwitchVideoPlayer,
        touchModeState: Observable<Boolean>,
        landscape: Observable<Boolean>,
        openLogin: (EmailAuthParameters) -> Unit,
        openInfo: (InfoActivity.Parameters) -> Unit,
        parent: ViewModel.Impl
    ): Disposable {
        // Collects the toolbar, the chosen controls and every forwarding subscription, so one
        // dispose releases them all.
        val result = CompositeDisposable()
        val toolbar = createToolbarControls(view.createToolbarView(), playingVideoEntity, landscape, openLogin, openInfo)
        result.add(toolbar)
        result.add(toolbar.backPressed.subscribeNoErrors(parent.backPressed::onNext))
        result.add(toolbar.hideSystemUi.subscribeNoErrors(parent.hideSystemUi::onNext))
        // An error takes precedence over the player type. For example, an error during a cast
        // builds error controls and no cast controls. Fullscreen then becomes never(), so no
        // orientation change can be requested.
        val fullscreenClicked = when {
            error is Some -> {
                result.add(createErrorPlayerControls(view.createErrorPlayerControlsView(), playingVideoEntity))
                Observable.never<Unit>()
            }
            // The Cast player type carries the device name that the remote controls receive.
            playerType is SwitchVideoPlayer.PlayerType.Cast -> createRemotePlayerControls(
                view.createRemotePlayerControlsView(isLandscape), playingVideoEntity, playerType.deviceName, videoPlayer
            ).also { result.add(it) }.fullscreenClicked
            else -> createLocalPlayerControls(
                view.createLocalPlayerControlsView(isLandscape), playingVideoEntity, touchModeState, videoPlayer
            ).also { result.add(it) }.fullscreenClicked
        }
        // Subscribed after the branch, so the same forwarding works for error, cast and local
        // controls.
        result.add(fullscreenClicked.subscribeNoErrors(parent.orientationChangeRequested::onNext))
        return result
    }
}
