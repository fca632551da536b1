/*
 * Connects a video player screen's views to the player, the activity and the playback queue.
 * View.Impl looks up the player and preview views inside a container and resizes or swaps them.
 * ViewModel.Impl does all its work in its constructor: it binds ads, the player and the thumbnail,
 * then subscribes to back presses, system UI triggers, orientation requests, player errors, player
 * type and sensor orientation. Every subscription, and the controls model, is added to the view
 * model, so disposing it tears them all down, unbinds ads and destroys the view. Landscape state
 * is derived from the activity's configuration changes and feeds several of these streams.
 */
package co.cytero.videoapp.ui.viewmodel.playback.widgets

import android.view.ViewGroup

import androidx.media3.common.AdViewProvider
import androidx.media3.ui.PlayerView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.OrientationSource
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapper
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.core.util.ScreenConfiguration
import co.cytero.extenstions.DO_NOTHING
import co.cytero.extenstions.find
import co.cytero.extenstions.layoutParams
import co.cytero.extenstions.setInvisible
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.view.CyteroImageView
import co.cytero.videoapp.ui.viewmodel.playback.controls.PlayerControls
import co.cytero.videoapp.ui.viewmodel.playback.viewData.PlayerErrorViewData

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import tv.powr.videoplayer.SwitchVideoPlayer
import tv.powr.videoplayer.VideoPlayer

object PlaybackWidget {

    /**
     * Quiet period the sensor orientation must hold before the screen is rotated to match it; a
     * reading that changes again within it is dropped.
     */
    private const val SCREEN_ROTATION_DEBOUNCE_MILLIS = 500L

    interface View {
        fun initPlayer(player: VideoPlayer)
        fun provideControlsView(): PlayerControls.View
        fun setError(message: Int)
        fun setPreview(thumbnail: Thumbnail?)
        fun updatePlayer(landscape: Boolean)
        fun destroy()

        fun setPlayerEnabled(enable: Boolean)

        val adViewProvider: AdViewProvider

        /**
         * Expects the container to hold views with the ids player_view and video_preview; both are
         * looked up once, at construction.
         */
        class Impl(private val container: ViewGroup): View {
            private var playerView: PlayerView = container.find(R.id.player_view)
            private val previewView: CyteroImageView = container.find(R.id.video_preview)
            /**
             * The PlayerView itself serves as the ad view provider.
             */
            override val adViewProvider = playerView as AdViewProvider

            override fun initPlayer(player: VideoPlayer) {
                player.bindPlayerView(playerView)
            }

            override fun setPreview(thumbnail: Thumbnail?) {
                previewView.showThumbnail(thumbnail)
            }

            override fun destroy() {
                // Detaching the player drops the view's reference to it, and the preview clears
                // its thumbnail.
                playerView.player = null
                previewView.clear()
            }

            override fun setError(message: Int) {
                playerView.setCustomErrorMessage(container.resources.getString(message))
            }

            /**
             * The player and the preview always get opposite visibility, so only one of them shows
             * at a time.
             */
            override fun setPlayerEnabled(enable: Boolean) {
                if (enable) {
                    playerView.show()
                } else {
                    playerView.setInvisible()
                }
                previewView.setVisible(!enable)
            }

            /**
             * In landscape the player fills its parent's height; in portrait it is sized to its
             * content.
             */
            override fun updatePlayer(landscape: Boolean) {
                playerView.layoutParams {
                    height = if (landscape) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            /**
             * Each call builds a new controls view over the same container.
             */
            override fun provideControlsView(): PlayerControls.View = PlayerControls.View.Impl(container)

        }
    }

    interface ViewModel: Disposable {
        class Impl(
                playingVideoEntity: PlayingVideoEntity,
                private val view: View,
                activityHolder: ActivityHolder,
                videoPlayer: SwitchVideoPlayer,
                queueController: PlaybackQueueController,
                schedulers: SchedulersSet,
                orientationSource: OrientationSource,
                adViewProvider: BindableAdViewProviderWrapper,
                factory: PlaybackViewModelFactory,
                touchModeState: Observable<Boolean>,
                openLogin: (EmailAuthParameters) -> Unit,
                openInfo: (InfoActivity.Parameters) -> Unit
        ): BaseViewModel(), ViewModel {
            init {
                // Binding happens before the player is attached, so the ad wrapper already points
                // at this screen's player view.
                adViewProvider.bind(view.adViewProvider)
                view.initPlayer(videoPlayer)
                view.setPreview(playingVideoEntity.video.thumbnail)
                // Emits true for landscape and false otherwise on each configuration change; every
                // stream below subscribes to it separately.
                val isLandscape = activityHolder.onConfigurationChange
                        .map { it.orientation == ScreenConfiguration.Orientation.Landscape }
                // Runs when this view model is disposed: ads are unbound and the view releases the
                // player and preview.
                this += Observables.doOnDispose {
                    adViewProvider.unbind()
                    view.destroy()
                }
                val model = factory.createPlayerControls(view.provideControlsView(), playingVideoEntity, isLandscape, touchModeState, videoPlayer, openLogin, openInfo)
                // In-player back and system back both stop the queue; its Idle state ends the
                // screen (RootPlayback).
                this += Observable.merge(model.backPressed, activityHolder.systemBackPressed)
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { queueController.stopAllVideos() }
                // System UI is re-applied when the controls ask for it and when the activity
                // reports any state other than Invisible. The latest orientation decides:
                // landscape hides the system bars and portrait shows them.
                this += Observable
                        .merge(model.hideSystemUi, activityHolder.visibilityState.filterTrue { it != ActivityHolder.VisibilityState.Invisible })
                        .mapToLatestFrom(isLandscape)
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { if (it) activityHolder.hideSystemUI() else activityHolder.showSystemUI() }
                // Acts as a toggle: in landscape it requests portrait, and in portrait it requests
                // landscape.
                this += model.orientationChangeRequested
                        .mapToLatestFrom(isLandscape)
                        .subscribeNoErrors { if (it) activityHolder.requestOrientationPortrait() else activityHolder.requestOrientationLandscape() }
                // Disposing this view model also disposes the controls model.
                this += model
                this += isLandscape
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors(view::updatePlayer)
                // Every error state of the player is turned into the general error, which shows
                // the unplayable-video message.
                this += videoPlayer.state
                        .filter { it is VideoPlayer.State.Error }
                        .map { _ -> PlayerErrorViewData.General }
                        .subscribeNoErrors {
                            if (it == PlayerErrorViewData.General) {
                                view.setError(R.string.playback_failed_unplayble)
                            }
                        }
                // A Local player shows the player view; any other player type hides it and shows
                // the preview thumbnail instead.
                this += videoPlayer.playerType
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors {
                            view.setPlayerEnabled(it == SwitchVideoPlayer.PlayerType.Local)
                        }
                // Example: the screen is portrait and the sensor reports LandscapeLeft, then
                // Portrait, then LandscapeLeft. The first reading is skipped. From Portrait on,
                // every reading passes, and the last LandscapeLeft requests landscape if it holds
                // for 500 ms. Sensor readings are also dropped until the landscape state has
                // emitted once.
                this += orientationSource.orientation
                        .distinctUntilChanged()
                        .withLatestFrom(isLandscape) { orientation, landscape -> orientation to landscape }
                        // Start following the sensor only once it agrees with the current screen orientation
                        .skipWhile { (orientation, landscape) ->
                            if (landscape) {
                                orientation !== OrientationSource.Orientation.LandscapeReverse && orientation !== OrientationSource.Orientation.LandscapeLeft
                            } else {
                                orientation !== OrientationSource.Orientation.Portrait && orientation !== OrientationSource.Orientation.PortraitReverse
                            }
                        }
                        .debounce(SCREEN_ROTATION_DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS, schedulers.computation)
                        .observeOn(schedulers.main)
                        .subscribeNoErrors {
                            // Undefined leaves the current orientation unchanged.
                            when (it.first) {
                                OrientationSource.Orientation.Undefined -> DO_NOTHING
                                OrientationSource.Orientation.Portrait -> activityHolder.requestOrientationPortrait()
                                OrientationSource.Orientation.PortraitReverse -> activityHolder.requestOrientationReversePortrait()
                                OrientationSource.Orientation.LandscapeLeft -> activityHolder.requestOrientationLandscape()
                                OrientationSource.Orientation.LandscapeReverse -> activityHolder.requestOrientationReverseLandscape()
                            }
                        }
            }
        }
    }
}
