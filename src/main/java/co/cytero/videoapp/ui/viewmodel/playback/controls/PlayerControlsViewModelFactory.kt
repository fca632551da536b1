/*
 * Builds the view model for each piece of the player controls. The caller supplies the view and
 * the per-screen streams and callbacks. Impl adds shared services taken from PlaybackDependencies,
 * such as schedulers, string resources, touch-exploration state and cast configuration, plus the
 * settings factory and ads controller it holds. The player, local and remote controls receive the
 * factory itself, so they can build their child controls through these same methods. Dependencies
 * are requested from their provide methods on every call and are not cached here.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.data.playback.di.dependencies.PlaybackDependencies
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.viewmodel.playback.settings.SettingsViewModelFactory

import io.reactivex.Observable

import tv.powr.koptional.Optional
import tv.powr.videoplayer.SwitchVideoPlayer
import tv.powr.videoplayer.VideoPlayer

interface PlayerControlsViewModelFactory {
    /**
     * Top-level controls over a SwitchVideoPlayer. The open callbacks are passed through so that
     * deeper controls can start login or info screens.
     */
    fun createPlayerControls(
        view: PlayerControls.View,
        playingVideoEntity: PlayingVideoEntity,
        configurationChanged: Observable<Boolean>,
        touchModeState: Observable<Boolean>,
        videoPlayer: SwitchVideoPlayer,
        openLogin: (EmailAuthParameters) -> Unit,
        openInfo: (InfoActivity.Parameters) -> Unit
    ): PlayerControls.ViewModel

    /**
     * Controls for playback on the device. They also receive touch-mode state, which goes into
     * Impl next to the touch-exploration provider.
     */
    fun createLocalPlayerControls(
        view: LocalPlayerControls.View,
        playingVideoEntity: PlayingVideoEntity,
        touchModeState: Observable<Boolean>,
        videoPlayer: VideoPlayer
    ): LocalPlayerControls.ViewModel

    /**
     * Controls for remote playback. castDeviceName is an Optional stream, so an absent name is an
     * empty value rather than a null.
     */
    fun createRemotePlayerControls(
        view: RemotePlayerControls.View,
        playingVideoEntity: PlayingVideoEntity,
        castDeviceName: Observable<Optional<String>>,
        videoPlayer: VideoPlayer
    ): RemotePlayerControls.ViewModel

    fun createErrorPlayerControls(
        view: ErrorPlayerControls.View,
        playingVideoEntity: PlayingVideoEntity
    ): ErrorPlayerControls.ViewModel

    /**
     * Toolbar controls. landscape decides whether the title is shown, and both open callbacks
     * reach the settings view model that the toolbar creates.
     */
    fun createToolbarControls(
        view: PlayerControlsToolbar.View,
        playingVideoEntity: PlayingVideoEntity,
        landscape: Observable<Boolean>,
        openLogin: (EmailAuthParameters) -> Unit,
        openInfo: (InfoActivity.Parameters) -> Unit
    ): PlayerControlsToolbar.ViewModel

    /**
     * showOnlyBuffering is a fixed flag handed to the play/pause view model at creation and cannot
     * change later.
     */
    fun createControlsPlayPause(
        view: PlayerControlsPlayPause.View,
        showOnlyBuffering: Boolean,
        videoPlayer: VideoPlayer
    ): PlayerControlsPlayPause.ViewModel

    /**
     * Duration and position arrive as separate streams that the labels view model combines.
     */
    fun createControlsPositionLabels(
        view: PlayerControlsPositionLabels.View,
        duration: Observable<Long>,
        position: Observable<Long>
    ): PlayerControlsPositionLabels.ViewModel

    /**
     * The visibility stream lets the time bar respond to whether the controls are showing.
     */
    fun createControlsTimeBar(
        view: PlayerControlsTimeBar.View,
        visibility: Observable<Boolean>,
        videoPlayer: VideoPlayer
    ): PlayerControlsTimeBar.ViewModel

    fun createControlsTimeBarLive(
        view: PlayerControlsTimeBarLive.View
    ): PlayerControlsTimeBarLive.ViewModel

    fun createControlsRewindForward(
        view: PlayerControlsRewindForward.View,
        videoPlayer: VideoPlayer
    ): PlayerControlsRewindForward.ViewModel

    /**
     * Holds the three collaborators that every created view model draws on. Everything else comes
     * from the per-call arguments.
     */
    class Impl(
        private val dependencies: PlaybackDependencies,
        private val settingsViewModelFactory: SettingsViewModelFactory,
        private val adsController: AdsController
    ) : PlayerControlsViewModelFactory {
        /**
         * Passing this as the factory lets PlayerControls create its toolbar and child controls
         * through the same Impl, sharing the same dependencies.
         */
        override fun createPlayerControls(
            view: PlayerControls.View,
            playingVideoEntity: PlayingVideoEntity,
            configurationChanged: Observable<Boolean>,
            touchModeState: Observable<Boolean>,
            videoPlayer: SwitchVideoPlayer,
            openLogin: (EmailAuthParameters) -> Unit,
            openInfo: (InfoActivity.Parameters) -> Unit
        ): PlayerControls.ViewModel =
            PlayerControls.ViewModel.Impl(
                view,
                this,
                dependencies.provideSchedulersSet(),
                playingVideoEntity,
                configurationChanged,
                adsController,
                touchModeState,
                videoPlayer,
                openLogin,
                openInfo
            )

        /**
         * Touch-exploration state comes from dependencies, while touch mode comes from the caller.
         * Both are handed over with the ads controller and the factory.
         */
        override fun createLocalPlayerControls(
            view: LocalPlayerControls.View,
            playingVideoEntity: PlayingVideoEntity,
            touchModeState: Observable<Boolean>,
            videoPlayer: VideoPlayer
        ): LocalPlayerControls.ViewModel =
            LocalPlayerControls.ViewModel.Impl(
                view,
                playingVideoEntity,
                dependencies.provideTouchExplorationStateProvider(),
                dependencies.provideSchedulersSet(),
                this,
                adsController,
                touchModeState,
                videoPlayer
            )

        /**
         * The remote controls also get the factory, so they can build shared pieces such as the
         * time bar or play/pause.
         */
        override fun createRemotePlayerControls(
            view: RemotePlayerControls.View,
            playingVideoEntity: PlayingVideoEntity,
            castDeviceName: Observable<Optional<String>>,
            videoPlayer: VideoPlayer
        ): RemotePlayerControls.ViewModel =
            RemotePlayerControls.ViewModel.Impl(
                view,
                playingVideoEntity,
                castDeviceName,
                dependencies.provideSchedulersSet(),
                videoPlayer,
                this
            )

        override fun createErrorPlayerControls(
            view: ErrorPlayerControls.View,
            playingVideoEntity: PlayingVideoEntity
        ): ErrorPlayerControls.ViewModel =
            ErrorPlayerControls.ViewModel.Impl(view)

        /**
         * The return type is narrowed to the concrete Impl, which Kotlin allows for an override.
         * Callers holding Impl therefore get the concrete toolbar view model. Cast configuration
         * is fetched here, and the toolbar reads it once in its init block.
         */
        override fun createToolbarControls(
            view: PlayerControlsToolbar.View,
            playingVideoEntity: PlayingVideoEntity,
            landscape: Observable<Boolean>,
            openLogin: (EmailAuthParameters) -> Unit,
            openInfo: (InfoActivity.Parameters) -> Unit
        ): PlayerControlsToolbar.ViewModel.Impl =
            PlayerControlsToolbar.ViewModel.Impl(
                view,
                settingsViewModelFactory,
                dependencies.provideSchedulersSet(),
                playingVideoEntity,
                landscape,
                dependencies.provideCastConfigurationProvider(),
                openLogin,
                openInfo
            )

        /**
         * String resources are passed along, so the view model can supply text for the play and
         * pause states.
         */
        override fun createControlsPlayPause(
            view: PlayerControlsPlayPause.View,
            showOnlyBuffering: Boolean,
            videoPlayer: VideoPlayer
        ): PlayerControlsPlayPause.ViewModel =
            PlayerControlsPlayPause.ViewModel.Impl(
                view,
                dependencies.provideSchedulersSet(),
                dependencies.provideStringResources(),
                showOnlyBuffering,
                videoPlayer
            )

        override fun createControlsPositionLabels(
            view: PlayerControlsPositionLabels.View,
            duration: Observable<Long>,
            position: Observable<Long>
        ): PlayerControlsPositionLabels.ViewModel =
            PlayerControlsPositionLabels.ViewModel.Impl(
                view,
                dependencies.provideSchedulersSet(),
                duration,
                position
            )

        override fun createControlsTimeBar(
            view: PlayerControlsTimeBar.View,
            visibility: Observable<Boolean>,
            videoPlayer: VideoPlayer
        ): PlayerControlsTimeBar.ViewModel =
            PlayerControlsTimeBar.ViewModel.Impl(
                view,
                dependencies.provideSchedulersSet(),
                visibility,
                videoPlayer
            )

        /**
         * The live time bar needs only its view, with no player or schedulers.
         */
        override fun createControlsTimeBarLive(
            view: PlayerControlsTimeBarLive.View
        ): PlayerControlsTimeBarLive.ViewModel =
            PlayerControlsTimeBarLive.ViewModel.Impl(view)

        /**
         * The rewind/forward view model acts directly on the given player and takes its text from
         * string resources.
         */
        override fun createControlsRewindForward(
            view: PlayerControlsRewindForward.View,
            videoPlayer: VideoPlayer
        ): PlayerControlsRewindForward.ViewModel =
            PlayerControlsRewindForward.ViewModel.Impl(
                view,
                dependencies.provideStringResources(),
                videoPlayer
            )
    }
}
