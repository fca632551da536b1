/*
 * Builds the view models of the playback screen from three shared sources: an activity holder, the
 * playback dependencies and a playback factory. The interface has one creation method per view
 * model, and Impl fills in each one's collaborators from those sources. The root, playback widget
 * and widgets view models receive the factory itself, so they can create their child view models
 * through it. Sub-factories, the playback manager and its repository are built lazily on first use
 * and reused afterwards. Disposal is delegated to one MainDisposable, from which the live chat
 * factory and the playback manager are handed child disposables.
 */
package co.cytero.videoapp.ui.viewmodel.playback.widgets

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.playback.di.dependencies.PlaybackDependencies
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.viewmodel.playback.AccessTypePopUp
import co.cytero.videoapp.ui.viewmodel.playback.ErrorLoadingVideo
import co.cytero.videoapp.ui.viewmodel.playback.LoadingVideo
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs
import co.cytero.videoapp.ui.viewmodel.playback.RootPlayback
import co.cytero.videoapp.ui.viewmodel.playback.Widgets
import co.cytero.videoapp.ui.viewmodel.playback.adsFree.AdsFreePrompt
import co.cytero.videoapp.ui.viewmodel.playback.controls.PlayerControls
import co.cytero.videoapp.ui.viewmodel.playback.controls.PlayerControlsViewModelFactory
import co.cytero.videoapp.ui.viewmodel.playback.di.PlaybackFactory
import co.cytero.videoapp.ui.viewmodel.playback.livechat.LiveChatViewModelFactory
import co.cytero.videoapp.ui.viewmodel.playback.livechat.LiveChats
import co.cytero.videoapp.ui.viewmodel.playback.manager.PlaybackManager
import co.cytero.videoapp.ui.viewmodel.playback.manager.PlaybackManagerRepository
import co.cytero.videoapp.ui.viewmodel.playback.moments.Moments
import co.cytero.videoapp.ui.viewmodel.playback.moments.MomentsFactory
import co.cytero.videoapp.ui.viewmodel.playback.screen.PlaybackScreenAnalyticsProvider
import co.cytero.videoapp.ui.viewmodel.playback.settings.SettingsViewModelFactory
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import tv.powr.videoplayer.SwitchVideoPlayer
import tv.powr.videoplayer.VideoPlayer

/**
 * Extends Disposable so that the owner can end everything the factory holds with one dispose call
 * once the playback screen is finished.
 */
interface PlaybackViewModelFactory : Disposable {

    /**
     * args is nullable and is passed to the root view model unchanged, so that view model must
     * handle a null value.
     */
    fun createRoot(view: RootPlayback.View, args: PlaybackArgs?): RootPlayback.ViewModel

    /**
     * openLogin and openInfo are navigation callbacks supplied by the caller and passed through
     * unchanged, so the widget never navigates on its own. touchModeState is a stream of booleans
     * that the widget observes.
     */
    fun createPlaybackWidget(
        view: PlaybackWidget.View,
        playingVideoEntity: PlayingVideoEntity,
        touchModeState: Observable<Boolean>,
        openLogin: (EmailAuthParameters) -> Unit,
        openInfo: (InfoActivity.Parameters) -> Unit
    ): PlaybackWidget.ViewModel

    fun createDescriptionWidget(view: DescriptionWidget.View, video: VideoInfoEntity): DescriptionWidget.ViewModel

    fun createTitleWidget(view: TitleWidget.View, video: VideoInfoEntity): TitleWidget.ViewModel

    /**
     * Takes the player from the caller instead of from the playback factory, so the moments view
     * model works on whatever VideoPlayer it is given.
     */
    fun createMomentsWidget(
        view: Moments.View,
        video: PlayingVideoEntity,
        isInTouchMode: Observable<Boolean>,
        videoPlayer: VideoPlayer,
        openLogin: (EmailAuthParameters) -> Unit
    ): Moments.ViewModel

    fun createLoadingVideo(view: LoadingVideo.View): LoadingVideo.ViewModel

    /**
     * The error state comes from the queue controller's State type, so this screen is built for
     * queue failures only.
     */
    fun createError(view: ErrorLoadingVideo.View, error: PlaybackQueueController.State.Error): ErrorLoadingVideo.ViewModel

    fun createWidgets(
        view: Widgets.View,
        playingVideoEntity: PlayingVideoEntity,
        openLogin: (EmailAuthParameters) -> Unit,
        openInfo: (InfoActivity.Parameters) -> Unit
    ): Widgets.ViewModel

    fun createLiveChats(view: LiveChats.View, openLogin: (EmailAuthParameters) -> Unit): LiveChats.ViewModel

    /**
     * The landscape stream is passed to the controls factory as its configurationChanged argument.
     */
    fun createPlayerControls(
        view: PlayerControls.View,
        playingVideoEntity: PlayingVideoEntity,
        landscape: Observable<Boolean>,
        touchModeState: Observable<Boolean>,
        videoPlayer: SwitchVideoPlayer,
        openLogin: (EmailAuthParameters) -> Unit,
        openInfo: (InfoActivity.Parameters) -> Unit
    ): PlayerControls.ViewModel

    /**
     * Takes no view, unlike the other creation methods; the result is built from the queue
     * controller and settings alone.
     */
    fun createAccessTypePopUp(): AccessTypePopUp.ViewModel

    fun createAdsFreePrompt(view: AdsFreePrompt.View): AdsFreePrompt.ViewModel

    /**
     * The disposable defaults to a new MainDisposable, but a caller can pass a shared one. The
     * Disposable members come from it through delegation, and dispose is also overridden at the
     * end of the class.
     */
    class Impl(
        private val activityHolder: ActivityHolder,
        private val dependencies: PlaybackDependencies,
        private val playbackFactory: PlaybackFactory,
        private val disposable: MainDisposable = MainDisposable()
    ) : PlaybackViewModelFactory, Disposable by disposable {

        /**
         * Built on the first createMomentsWidget call, and reused for every later one. Kotlin's
         * default lazy is synchronized, so concurrent first calls still produce a single instance.
         */
        private val momentsFactory by lazy {
            MomentsFactory.Impl(
                dependencies = dependencies,
                onTouchEvent = activityHolder.onTouchEvent,
                adsController = playbackFactory.adsController()
            )
        }

        /**
         * Receives a child of this factory's disposable, so the live chat subscriptions are tied
         * to the factory's lifetime instead of to any one view model.
         */
        private val liveChatViewModelFactory by lazy {
            LiveChatViewModelFactory.Impl(
                dependencies = dependencies,
                activityHolder = activityHolder,
                playbackQueueController = playbackFactory.playbackQueueController(),
                disposable = disposable.newChildDisposable()
            )
        }

        /**
         * Only playerControlsViewModelFactory reads this, so it is first built when the player
         * controls are first created.
         */
        private val settingViewModelFactory by lazy {
            SettingsViewModelFactory.Impl(
                dependencies = dependencies,
                adsController = playbackFactory.adsController(),
                captionSettingsService = playbackFactory.captionSettingsService(),
                videoQualityProcessor = playbackFactory.videoQualityProcessor()
            )
        }

        /**
         * Shares the settings factory above, so every player controls instance shares one settings
         * factory and its caption and quality services.
         */
        private val playerControlsViewModelFactory by lazy {
            PlayerControlsViewModelFactory.Impl(
                dependencies = dependencies,
                settingsViewModelFactory = settingViewModelFactory,
                adsController = playbackFactory.adsController()
            )
        }

        /**
         * Collects the settings, session, subscription, consumer and ads-free sources that the
         * playback manager reads. It exists only as an input to playbackManager.
         */
        private val playbackManagerRepository by lazy {
            PlaybackManagerRepository(
                applicationSettings = dependencies.provideAppSettings(),
                sessionTypeSource = dependencies.provideSessionTypeSource(),
                adsFreeRequestIntervalRepository = dependencies.provideAdsFreeRequestIntervalRepository(),
                subscriptionRepository = dependencies.provideSubscriptionRepository(),
                consumerProvider = dependencies.provideConsumerProvider(),
                adsFreeAccessProvider = dependencies.provideAdsFreeAccessProvider()
            )
        }
        /**
         * A single manager serves every root view model this factory creates. Like the live chat
         * factory, it gets a child disposable, so it follows the factory's lifetime.
         */
        private val playbackManager by lazy {
            PlaybackManager(
                queueController = playbackFactory.playbackQueueController(),
                contentSourceProvider = dependencies.provideContentSourceProvider(),
                repository = playbackManagerRepository,
                disposable = disposable.newChildDisposable()
            )
        }

        /**
         * Built lazily on the queue controller and shared by every root view model.
         */
        private val playbackScreenAnalyticsProvider by lazy {
            PlaybackScreenAnalyticsProvider(playbackFactory.playbackQueueController())
        }

        /**
         * Runs at construction, so the ad and playback analytics services are already started
         * before any view model exists. Each new Impl starts them again.
         */
        init {
            playbackFactory.startAdAnalyticsService()
            playbackFactory.startPlaybackAnalyticsService()
        }

        /**
         * Passes this as the factory, so the root view model creates its children through the same
         * lazy instances. The first call here also creates playbackManager and its repository.
         */
        override fun createRoot(view: RootPlayback.View, args: PlaybackArgs?): RootPlayback.ViewModel =
            RootPlayback.ViewModel.Impl(
                view = view,
                screenAnalytics = dependencies.provideScreenAnalytics(),
                args = args,
                activityHolder = activityHolder,
                factory = this,
                schedulers = dependencies.provideSchedulersSet(),
                historyService = playbackFactory.videoHistoryProgressService(),
                videoPlayer = playbackFactory.switchVideoPlayer(),
                activityLifecycleHolder = dependencies.providePlaybackActivityLifecycleHolder(),
                processLifecycle = dependencies.processLifecycleHolder(),
                urlMediaItemFactory = playbackFactory.urlMediaItemFactory(),
                daiMediaItemFactory = playbackFactory.daiMediaItemFactory(),
                playbackManager = playbackManager,
                playbackScreenAnalyticsProvider = playbackScreenAnalyticsProvider
            )

        /**
         * The player and queue controller come from the playback factory, but the touch state and
         * both callbacks come from the caller. The widget also gets this factory for its children.
         */
        override fun createPlaybackWidget(
            view: PlaybackWidget.View,
            playingVideoEntity: PlayingVideoEntity,
            touchModeState: Observable<Boolean>,
            openLogin: (EmailAuthParameters) -> Unit,
            openInfo: (InfoActivity.Parameters) -> Unit
        ): PlaybackWidget.ViewModel =
            PlaybackWidget.ViewModel.Impl(
                playingVideoEntity = playingVideoEntity,
                view = view,
                activityHolder = activityHolder,
                videoPlayer = playbackFactory.switchVideoPlayer(),
                queueController = playbackFactory.playbackQueueController(),
                schedulers = dependencies.provideSchedulersSet(),
                orientationSource = dependencies.provideOrientationSource(),
                adViewProvider = dependencies.provideBindableAdViewProviderWrapper(),
                factory = this,
                touchModeState = touchModeState,
                openLogin = openLogin,
                openInfo = openInfo
            )

        /**
         * Needs only the video and the view, so it takes nothing from the dependencies or the
         * playback factory.
         */
        override fun createDescriptionWidget(
            view: DescriptionWidget.View,
            video: VideoInfoEntity
        ): DescriptionWidget.ViewModel =
            DescriptionWidget.ViewModel.Impl(
                video = video,
                view = view
            )

        override fun createTitleWidget(
            view: TitleWidget.View,
            video: VideoInfoEntity
        ): TitleWidget.ViewModel =
            TitleWidget.ViewModel.Impl(
                video = video,
                view = view
            )

        /**
         * Forwards to the lazily built moments factory, with video renamed to entity. The player
         * is the one the caller passes, not switchVideoPlayer().
         */
        override fun createMomentsWidget(
            view: Moments.View,
            video: PlayingVideoEntity,
            isInTouchMode: Observable<Boolean>,
            videoPlayer: VideoPlayer,
            openLogin: (EmailAuthParameters) -> Unit
        ): Moments.ViewModel = momentsFactory.createMoments(
            view = view,
            entity = video,
            isInTouchMode = isInTouchMode,
            videoPlayer = videoPlayer,
            openLogin = openLogin
        )

        /**
         * Needs only the view and the activity holder.
         */
        override fun createLoadingVideo(view: LoadingVideo.View): LoadingVideo.ViewModel =
            LoadingVideo.ViewModel.Impl(
                view = view,
                activityHolder = activityHolder
            )

        /**
         * The funnel provider is created anew on every call, using whatever
         * DataProvider.getInstance() returns at that moment.
         */
        override fun createError(
            view: ErrorLoadingVideo.View,
            error: PlaybackQueueController.State.Error
        ): ErrorLoadingVideo.ViewModel =
            ErrorLoadingVideo.ViewModel.Impl(
                view = view,
                activityHolder = activityHolder,
                error = error,
                funnelProvider = ErrorLoadingVideo.FunnelProvider.Impl(
                    DataProvider.getInstance()
                ),
                sessionTypeSource = dependencies.provideSessionTypeSource()
            )

        /**
         * The chat and moments config providers go to the widgets view model, which can then ask
         * this factory for live chats or moments.
         */
        override fun createWidgets(
            view: Widgets.View,
            playingVideoEntity: PlayingVideoEntity,
            openLogin: (EmailAuthParameters) -> Unit,
            openInfo: (InfoActivity.Parameters) -> Unit
        ): Widgets.ViewModel =
            Widgets.ViewModel.Impl(
                playingVideoEntity = playingVideoEntity,
                view = view,
                activityHolder = activityHolder,
                factory = this,
                chatConfigProvider = dependencies.provideChatConfigProvider(),
                momentsConfigProvider = dependencies.provideMomentsConfigProvider(),
                adsController = playbackFactory.adsController(),
                videoPlayer = playbackFactory.switchVideoPlayer(),
                openLogin = openLogin,
                openInfo = openInfo
            )

        /**
         * Forwards to the live chat factory's createRoot. Its first use is what builds that
         * factory and its child disposable.
         */
        override fun createLiveChats(view: LiveChats.View, openLogin: (EmailAuthParameters) -> Unit) : LiveChats.ViewModel =
            liveChatViewModelFactory.createRoot(view, openLogin)

        /**
         * Builds the settings factory on first use as well, because playerControlsViewModelFactory
         * depends on it.
         */
        override fun createPlayerControls(
            view: PlayerControls.View,
            playingVideoEntity: PlayingVideoEntity,
            landscape: Observable<Boolean>,
            touchModeState: Observable<Boolean>,
            videoPlayer: SwitchVideoPlayer,
            openLogin: (EmailAuthParameters) -> Unit,
            openInfo: (InfoActivity.Parameters) -> Unit
        ): PlayerControls.ViewModel =
            playerControlsViewModelFactory
                .createPlayerControls(
                    view = view,
                    playingVideoEntity = playingVideoEntity,
                    configurationChanged = landscape,
                    touchModeState = touchModeState,
                    videoPlayer = videoPlayer,
                    openLogin = openLogin,
                    openInfo = openInfo
                )

        /**
         * Every call returns a new view model, and none of it is cached in this factory.
         */
        override fun createAccessTypePopUp(): AccessTypePopUp.ViewModel =
            AccessTypePopUp.ViewModel.Impl(
                queueController = playbackFactory.playbackQueueController(),
                sessionTypeSource = dependencies.provideSessionTypeSource(),
                appSettings = dependencies.provideAppSettings()
            )

        /**
         * Gets the same ads-free request interval repository source that the playback manager
         * repository uses.
         */
        override fun createAdsFreePrompt(view: AdsFreePrompt.View): AdsFreePrompt.ViewModel =
            AdsFreePrompt.ViewModel.Impl(
                view = view,
                adsFreeRequestIntervalRepository = dependencies.provideAdsFreeRequestIntervalRepository()
            )

        /**
         * Disposes the shared MainDisposable, which covers the children handed to the live chat
         * factory and the playback manager.
         */
        override fun dispose() = disposable.dispose()
    }
}
