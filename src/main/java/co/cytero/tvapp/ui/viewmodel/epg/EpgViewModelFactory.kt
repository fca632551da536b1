/*
 * Declares one factory method for each TV guide view model and an Impl that wires each one. The
 * inputs are the AppComponent's providers, one shared EpgSource and the Observables the caller
 * passes in. The root, content and playback view models receive the factory itself as
 * viewModelFactory, so they create their children through it. Streams such as selection,
 * fullscreen and purchase state are owned by the parent that calls these methods, not by the
 * factory. Disposable is delegated to a MainDisposable, and only the overlay view model is added
 * to it here.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import androidx.fragment.app.FragmentActivity

import co.cytero.core.data.epg.EpgSource
import co.cytero.core.data.playback.VideoViewDataFactory
import co.cytero.core.data.video.ContentSource
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.tvapp.ui.viewmodel.epg.longClick.EpgLongClickTitle
import co.cytero.tvapp.ui.viewmodel.epg.longClick.EpgLongClickTitleViewModel
import co.cytero.tvapp.ui.viewmodel.epg.router.EpgRouterImpl
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.tvapp.ui.viewmodel.leftMenu.LeftMenuFactory
import co.cytero.tvapp.ui.viewmodel.overlay.Overlay
import co.cytero.tvapp.ui.viewmodel.overlay.OverlayViewModel
import co.cytero.core.data.epg.TimelineProvider
import co.cytero.videoapp.ui.viewmodel.playback.di.PlaybackFactory

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Builds every view model of the TV guide screen. Disposing the factory releases what it holds
 * itself (the overlay view model); each created view model is disposed by its parent.
 */
interface EpgViewModelFactory : Disposable {

    /**
     * The root receives this factory, so every other view model is built beneath it.
     */
    fun createRootViewModel(view: EpgRoot.View): EpgRoot.ViewModel

    /**
     * The three streams come from the caller and are passed on unchanged.
     */
    fun createContentViewModel(
        view: EpgContent.View,
        isContentActive: Observable<Boolean>,
        bundlePurchased: Observable<Boolean>,
        authRequested: Observable<Unit>
    ): EpgContent.ViewModel

    /**
     * One error view model for each EpgSource.Error.
     */
    fun createErrorViewModel(view: EpgError.View, error: EpgSource.Error): EpgError.ViewModel

    /**
     * isFullscreen, channelSelection and the purchase streams are shared with other view models
     * built by the same parent.
     */
    fun createEpgPlayback(
        view: EpgPlayback.View,
        isFullscreen: Observable<Boolean>,
        channelSelection: Observable<EpgViewData.Channel>,
        bundlePurchased: Observable<Boolean>,
        authRequested: Observable<Unit>
    ): EpgPlayback.ViewModel

    /**
     * isInteractive lets the parent turn off interaction with the channel grid without rebuilding
     * it.
     */
    fun createEpgChannelsViewModel(
        view: EpgChannels.View,
        channels: Observable<List<EpgViewData>>,
        timeline: Observable<TimelineProvider.Timeline>,
        channelSelection: Observable<EpgViewData.Channel>,
        isInteractive: Observable<Boolean>
    ): EpgChannels.ViewModel

    fun createFullscreenViewModel(
        view: EpgFullscreen.View,
        channels: Observable<List<EpgViewData>>,
        channelSelection: Observable<EpgViewData.Channel>,
        isVisible: Observable<Boolean>
    ): EpgFullscreen.ViewModel

    fun createOverlayViewModel(view: Overlay.View): Overlay.ViewModel

    fun createDescriptionViewModel(
        view: EpgDescription.View,
        channelSelection: Observable<EpgViewData.Channel>
    ): EpgDescription.ViewModel

    fun createDoubleClickTitleViewModel(
        view: EpgDoubleClickTitle.View,
        isFullscreen: Observable<Boolean>
    ): EpgDoubleClickTitle.ViewModel

    /**
     * focusedChannel is separate from channelSelection, so a focused channel need not be the
     * playing one.
     */
    fun createLongClickTitleViewModel(
        view: EpgLongClickTitle.View,
        isFullscreen: Observable<Boolean>,
        channelSelection: Observable<EpgViewData.Channel>,
        focusedChannel: Observable<EpgViewData.Channel>
    ): EpgLongClickTitle.ViewModel

    fun createPlayerKeyEvents(
        view: EpgPlayerKeyEvents.View,
        isFullscreen: Observable<Boolean>
    ): EpgPlayerKeyEvents.ViewModel

    fun createEpgSleepModeViewModel(
        view: EpgSleepMode.View,
        isFullscreen: Observable<Boolean>,
        isPlaybackActive: Observable<Boolean>
    ): EpgSleepMode.ViewModel

    /**
     * Built for a single channel; the caller makes a new loader for each channel.
     */
    fun createEpgUrlLoader(
        view: EpgUrlLoader.View,
        bundleNotPurchased: Observable<Unit>,
        channel: EpgViewData.Channel
    ): EpgUrlLoader.ViewModel

    /**
     * Takes a ContentSource the caller already has, together with the channel it belongs to.
     */
    fun createPlayerViewModel(
        view: EpgPlayer.View,
        channel: EpgViewData.Channel,
        contentSource: ContentSource
    ): EpgPlayer.ViewModel

    /**
     * One EpgSource for the guide epgId, shared by the root (its errors) and the content (its
     * channels). The player is the playback factory's single switch player.
     */
    class Impl(
        private val activity: FragmentActivity,
        private val fragmentHolder: FragmentHolder,
        private val component: AppComponent,
        private val playbackFactory: PlaybackFactory,
        epgId: String,
        private val disposable: MainDisposable = MainDisposable()
    ) : EpgViewModelFactory, Disposable by disposable {

        /**
         * Built eagerly in the constructor, so each Impl holds its own source for its epgId.
         */
        private val epgSource: EpgSource = component.provideEpgSourceFactory().create(epgId)

        /**
         * Fetched once and passed to every view model this factory builds.
         */
        private val schedulers = component.provideSchedulersSet()

        /**
         * Builds a new LeftMenuFactory and EpgRouterImpl on each call, both tied to the same
         * fragmentHolder and activity.
         */
        override fun createRootViewModel(view: EpgRoot.View): EpgRoot.ViewModel =
            EpgRoot.ViewModel.Impl(
                view = view,
                fragmentHolder = fragmentHolder,
                viewModelFactory = this,
                leftMenuFactory = LeftMenuFactory.Impl(fragmentHolder),
                epgSource = epgSource,
                screenAnalytics = component.provideScreenAnalytics(),
                schedulers = schedulers,
                router = EpgRouterImpl(activity, fragmentHolder)
            )

        /**
         * Gets the same epgSource as the root, plus the session type source and the channels
         * converter from the component.
         */
        override fun createContentViewModel(
            view: EpgContent.View,
            isContentActive: Observable<Boolean>,
            bundlePurchased: Observable<Boolean>,
            authRequested: Observable<Unit>
        ): EpgContent.ViewModel = EpgContent.ViewModel.Impl(
            view = view,
            epgSource = epgSource,
            channelsConverter = component.provideChannelsViewDataConverter(),
            viewModelFactory = this,
            sessionTypeSource = component.provideSessionTypeSource(),
            schedulers = schedulers,
            isContentActive = isContentActive,
            bundlePurchased = bundlePurchased,
            authRequested = authRequested
        )

        override fun createErrorViewModel(view: EpgError.View, error: EpgSource.Error): EpgError.ViewModel =
            EpgError.ViewModel.Impl(view, error)

        /**
         * Takes its videoPlayer from playbackFactory.switchVideoPlayer(), as createPlayerViewModel
         * does, and its visibility from fragmentHolder.visibility.
         */
        override fun createEpgPlayback(
            view: EpgPlayback.View,
            isFullscreen: Observable<Boolean>,
            channelSelection: Observable<EpgViewData.Channel>,
            bundlePurchased: Observable<Boolean>,
            authRequested: Observable<Unit>
        ): EpgPlayback.ViewModel = EpgPlayback.ViewModel.Impl(
            view = view,
            viewModelFactory = this,
            analyticsService = component.provideEpgAnalyticsService(),
            epgHistory = component.provideEpgHistory(),
            bundleDelegate = component.provideBundleTvDelegate(),
            schedulers = schedulers,
            isFullscreenSource = isFullscreen,
            channelSelection = channelSelection,
            bundlePurchased = bundlePurchased,
            authRequested = authRequested,
            videoPlayer = playbackFactory.switchVideoPlayer(),
            visibility = fragmentHolder.visibility
        )

        /**
         * The caller's streams are renamed to the Impl's *Source parameters; no stream is created
         * here.
         */
        override fun createEpgChannelsViewModel(
            view: EpgChannels.View,
            channels: Observable<List<EpgViewData>>,
            timeline: Observable<TimelineProvider.Timeline>,
            channelSelection: Observable<EpgViewData.Channel>,
            isInteractive: Observable<Boolean>
        ): EpgChannels.ViewModel = EpgChannels.ViewModel.Impl(
            view = view,
            stringResources = component.provideStringResources(),
            timeFormatter = component.provideTimeDateFormatter(),
            timeProvider = component.provideTimeProvider(),
            schedulers = schedulers,
            timelineSource = timeline,
            channelsSource = channels,
            channelSelectionSource = channelSelection,
            isInteractiveSource = isInteractive
        )

        /**
         * The channels stream is passed as the Impl's epg parameter.
         */
        override fun createFullscreenViewModel(
            view: EpgFullscreen.View,
            channels: Observable<List<EpgViewData>>,
            channelSelection: Observable<EpgViewData.Channel>,
            isVisible: Observable<Boolean>
        ): EpgFullscreen.ViewModel = EpgFullscreen.ViewModel.Impl(
            view = view,
            stringResources = component.provideStringResources(),
            schedulers = schedulers,
            timeProvider = component.provideTimeProvider(),
            epg = channels,
            channelSelection = channelSelection,
            isVisible = isVisible
        )

        // Overlay.ViewModel is not Disposable, so this factory disposes it.
        override fun createOverlayViewModel(view: Overlay.View): Overlay.ViewModel =
            OverlayViewModel(view).also { disposable += it }

        /**
         * Reads only the selected channel and the time provider.
         */
        override fun createDescriptionViewModel(
            view: EpgDescription.View,
            channelSelection: Observable<EpgViewData.Channel>
        ): EpgDescription.ViewModel = EpgDescription.ViewModel.Impl(
            view = view,
            schedulers = schedulers,
            timeProvider = component.provideTimeProvider(),
            selectedChannel = channelSelection
        )

        override fun createDoubleClickTitleViewModel(
            view: EpgDoubleClickTitle.View,
            isFullscreen: Observable<Boolean>
        ): EpgDoubleClickTitle.ViewModel = EpgDoubleClickTitle.ViewModel.Impl(view, schedulers, isFullscreen)

        /**
         * Built from EpgLongClickTitleViewModel directly, not from a nested Impl as the others
         * are.
         */
        override fun createLongClickTitleViewModel(
            view: EpgLongClickTitle.View,
            isFullscreen: Observable<Boolean>,
            channelSelection: Observable<EpgViewData.Channel>,
            focusedChannel: Observable<EpgViewData.Channel>
        ): EpgLongClickTitle.ViewModel =
            EpgLongClickTitleViewModel(view, schedulers, isFullscreen, channelSelection, focusedChannel)

        override fun createPlayerKeyEvents(
            view: EpgPlayerKeyEvents.View,
            isFullscreen: Observable<Boolean>
        ): EpgPlayerKeyEvents.ViewModel = EpgPlayerKeyEvents.ViewModel.Impl(view, schedulers, isFullscreen)

        /**
         * isPlaybackActive is passed alongside isFullscreen.
         */
        override fun createEpgSleepModeViewModel(
            view: EpgSleepMode.View,
            isFullscreen: Observable<Boolean>,
            isPlaybackActive: Observable<Boolean>
        ): EpgSleepMode.ViewModel = EpgSleepMode.ViewModel.Impl(view, schedulers, isFullscreen, isPlaybackActive)

        /**
         * Gets the content source provider, app settings and bundle delegate from the component;
         * bundleNotPurchased comes from the caller.
         */
        override fun createEpgUrlLoader(
            view: EpgUrlLoader.View,
            bundleNotPurchased: Observable<Unit>,
            channel: EpgViewData.Channel
        ): EpgUrlLoader.ViewModel = EpgUrlLoader.ViewModel.Impl(
            view = view,
            contentSourceProvider = component.provideContentSourceProvider(),
            schedulers = schedulers,
            appSettings = component.provideAppSettings(),
            stringResources = component.provideStringResources(),
            bundleDelegate = component.provideBundleTvDelegate(),
            bundleNotPurchased = bundleNotPurchased,
            channel = channel
        )

        /**
         * Builds a new VideoViewDataFactory.Impl for each player view model. The URL and DAI media
         * item factories come from playbackFactory.
         */
        override fun createPlayerViewModel(
            view: EpgPlayer.View,
            channel: EpgViewData.Channel,
            contentSource: ContentSource
        ): EpgPlayer.ViewModel = EpgPlayer.ViewModel.Impl(
            view = view,
            schedulers = schedulers,
            channel = channel,
            contentSource = contentSource,
            videoPlayer = playbackFactory.switchVideoPlayer(),
            urlMediaItemFactory = playbackFactory.urlMediaItemFactory(),
            daiMediaItemFactory = playbackFactory.daiMediaItemFactory(),
            videoViewDataFactory = VideoViewDataFactory.Impl()
        )
    }
}
