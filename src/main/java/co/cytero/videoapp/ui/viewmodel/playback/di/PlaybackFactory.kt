/*
 * Builds and wires the objects one playback session needs: a track selector, client-side and
 * server-side ad loaders, local and cast player factories, the switching player, and the services
 * that observe it. Each component is a lazy property of Impl, made on first access and then
 * reused. Asking for one component also builds what it depends on, so playbackQueueController()
 * also creates switchVideoPlayer, both ad loaders and the ExoPlayer factory. Services get child
 * disposables of rootDisposable, and the ad loaders put their release actions in playerDisposable,
 * which sits inside rootDisposable, so disposing the factory reaches both groups.
 */
package co.cytero.videoapp.ui.viewmodel.playback.di

import android.app.PendingIntent
import android.content.Intent

import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource

import co.cytero.core.analytics.AdAnalyticsService
import co.cytero.core.analytics.PlaybackAnalyticsService
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService
import co.cytero.core.data.playback.di.dependencies.PlaybackDependencies
import co.cytero.core.data.playback.mediaItem.DaiMediaItemFactory
import co.cytero.core.data.playback.mediaItem.UrlMediaItemFactory
import co.cytero.core.data.playback.quality.VideoQualityService
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.core.data.playback.queueController.PlaybackQueueItemFactory
import co.cytero.extenstions.Component
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.immutablePendingIntent
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.videoapp.repositories.progress.VideoHistoryProgressRepository
import co.cytero.videoapp.repositories.progress.VideoHistoryProgressService

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import tv.powr.videoplayer.SwitchVideoPlayer
import tv.powr.videoplayer.ad.AdErrorEventSource
import tv.powr.videoplayer.ad.AdEventSource
import tv.powr.videoplayer.impl.PowrVideoPlayer
import tv.powr.videoplayer.impl.ad.PowrImaAdsLoader
import tv.powr.videoplayer.impl.cast.converter.PowrMediaItemConverter
import tv.powr.videoplayer.impl.cast.factory.CastVideoPlayerFactory
import tv.powr.videoplayer.impl.local.factory.ExoPlayerFactory
import tv.powr.videoplayer.impl.local.factory.VideoPlayerFactory
import tv.powr.videoplayer.impl.videoPlayer.trackselector.PowrTrackSelector

/**
 * Exposes playback components as getters. Because it extends Disposable, a holder can end the
 * whole graph with one dispose() call.
 */
interface PlaybackFactory : Disposable {

    fun switchVideoPlayer(): SwitchVideoPlayer
    fun adsController(): AdsController
    fun videoHistoryProgressRepository(): VideoHistoryProgressRepository
    fun videoHistoryProgressService(): VideoHistoryProgressService
    fun playbackQueueController(): PlaybackQueueController
    fun captionSettingsService(): CaptionsSettingService
    fun videoQualityProcessor(): VideoQualityService
    fun urlMediaItemFactory(): UrlMediaItemFactory
    fun daiMediaItemFactory(): DaiMediaItemFactory
    /**
     * These two return nothing. Calling one only reads the matching lazy analytics service, which
     * constructs it. A second call finds the value already built and does nothing more.
     */
    fun startAdAnalyticsService()
    fun startPlaybackAnalyticsService()


    /**
     * The Disposable methods are delegated to rootDisposable, so dispose() and isDisposed() act on
     * it directly. When sessionActivity is null, createSessionActivity yields no PendingIntent for
     * the player.
     */
    class Impl(
        private val dependencies: PlaybackDependencies,
        private val rootDisposable: MainDisposable = MainDisposable(),
        private val sessionActivity: Class<out Any>? = null,
    ) : PlaybackFactory,
        Disposable by rootDisposable {

        // Added to rootDisposable in init, so it is disposed together with the factory. It releases
        // both ad loaders; the player is released by the screen that plays it.
        private val playerDisposable = CompositeDisposable()

        // The same instance goes to both exoPlayerFactory and videoPlayerFactory, so both
        // factories share one selector and its state.
        private val trackSelector by lazy {
            PowrTrackSelector(dependencies.appContext())
        }

        // Both ad loaders send their events here, and both adsController and adAnalyticsService
        // read from it. Client-side and server-side ad events therefore reach one shared source.
        private val adEventSource by lazy {
            AdEventSource()
        }

        private val adErrorEventSource by lazy {
            AdErrorEventSource()
        }

        // The release action is added to playerDisposable only when this lazy value is first
        // built. A loader that was never accessed registers nothing and needs no release.
        private val imaAdsLoader by lazy {
            PowrImaAdsLoader(
                dependencies.appContext(),
                adEventSource,
                adErrorEventSource,
            ).also { playerDisposable.add(Disposables.fromAction(it::release)) }
        }

        // This uses the same adEventSource and adErrorEventSource listeners as imaAdsLoader. Its
        // release is registered in playerDisposable the same way, on first build only.
        private val daiAdsLoader by lazy {
            ImaServerSideAdInsertionMediaSource.AdsLoader.Builder(
                dependencies.appContext(),
                dependencies.provideBindableAdViewProviderWrapper(),
            )
                .setAdEventListener(adEventSource)
                .setAdErrorListener(adErrorEventSource)
                .build()
                .also { playerDisposable.add(Disposables.fromAction(it::release)) }
        }

        // Passing both loaders here forces both of them into existence, with their release
        // registrations, the first time this factory is built.
        private val exoPlayerFactory by lazy {
            ExoPlayerFactory.Impl(
                context = dependencies.appContext(),
                adViewProvider = dependencies.provideBindableAdViewProviderWrapper(),
                trackSelector = trackSelector,
                imaAdsLoader = imaAdsLoader,
                daiAdsLoader = daiAdsLoader,
                cache = dependencies.provideCache(),
            )
        }

        // createSessionActivity() runs once, when this lazy value is first read. The resulting
        // PendingIntent is then fixed for this factory's lifetime.
        private val videoPlayerFactory by lazy {
            VideoPlayerFactory.Impl(
                context = dependencies.appContext(),
                sessionActivity = createSessionActivity(),
                trackSelector = trackSelector,
                imaAdsLoader = imaAdsLoader,
                daiAdsLoader = daiAdsLoader,
                exoPlayerFactory = exoPlayerFactory,
            )
        }

        // Unlike the local factories, this one takes no ad loaders or track selector. Building the
        // cast path therefore does not create them.
        private val castVideoPlayerFactory by lazy {
            CastVideoPlayerFactory.Impl(
                context = dependencies.appContext(),
                castContextProvider = dependencies.provideCastContextProvider(),
                mediaItemConverter = PowrMediaItemConverter(),
            )
        }

        // isActive() is read once, at construction, and passed as a plain value. Later changes to
        // the background setting do not reach this player instance.
        private val switchVideoPlayer by lazy {
            PowrVideoPlayer(
                context = dependencies.appContext(),
                castContextProvider = dependencies.provideCastContextProvider(),
                isBackgroundEnabled = dependencies.providePlaybackBackgroundSettingsProvider()
                    .isActive(),
                videoPlayerFactory = videoPlayerFactory,
                castVideoPlayerFactory = castVideoPlayerFactory,
            )
        }

        // Combines the remote history repository with the cache repository. The same instance is
        // shared by videoHistoryProgressService and playbackQueueController, so both work with one
        // repository object.
        private val videoHistoryProgressRepository by lazy {
            VideoHistoryProgressRepository.Impl(
                repository = dependencies.provideHistoryProgressRepository(),
                cacheRepository = dependencies.provideCacheRepository(),
            )
        }

        // Observes switchVideoPlayer and writes progress through the shared repository. Its
        // subscriptions live in a child of rootDisposable.
        private val videoHistoryProgressService by lazy {
            VideoHistoryProgressService.Impl(
                disposable = rootDisposable.newChildDisposable(),
                videoPlayer = switchVideoPlayer,
                history = videoHistoryProgressRepository,
            )
        }

        // Reads the same adEventSource that both ad loaders feed, so it sees client-side and
        // server-side ad events alike.
        private val adsController by lazy {
            AdsController.Impl(
                videoPlayer = switchVideoPlayer,
                adEventSource = adEventSource,
                disposable = rootDisposable.newChildDisposable(),
            )
        }

        // Uses switchVideoPlayer as its caption source. It combines stored, system and application
        // caption settings.
        private val captionsSettingService by lazy {
            CaptionsSettingService.Impl(
                disposable = rootDisposable.newChildDisposable(),
                storage = dependencies.provideCaptionsSettingStorage(),
                systemCaptionsSettingProvider = dependencies.provideSystemCaptionsSettingProvider(),
                applicationSettings = dependencies.provideApplicationSettings(),
                closedCaptionSource = switchVideoPlayer,
            )
        }

        // Uses switchVideoPlayer as its quality source, together with the global qualities source,
        // on the shared scheduler set.
        private val videoQualityProcessor by lazy {
            VideoQualityService.Impl(
                qualitySource = switchVideoPlayer,
                globalQualitiesSource = dependencies.provideGlobalQualitiesSource(),
                schedulers = dependencies.provideSchedulersSet(),
                disposable = rootDisposable.newChildDisposable(),
            )
        }

        // Passes the value ViewUtils.dpToPx returns for 160 and the app context.
        // daiMediaItemFactory computes the same value separately.
        private val urlMediaItemFactory by lazy {
            UrlMediaItemFactory(
                ViewUtils.dpToPx(
                    160,
                    dependencies.appContext(),
                )
            )
        }

        private val daiMediaItemFactory by lazy {
            DaiMediaItemFactory(
                ViewUtils.dpToPx(
                    160,
                    dependencies.appContext(),
                )
            )
        }

        // Only playbackQueueController uses this item factory. It is built the first time the
        // controller is built.
        private val playbackQueueItemFactory by lazy {
            PlaybackQueueItemFactory(
                videoQueueManager = dependencies.provideVideoQueueManager(),
                dataRepository = dependencies.provideDataRepository(),
                cacheRepository = dependencies.provideCacheRepository(),
            )
        }

        // This is the widest node in the graph. Building it creates switchVideoPlayer, with both
        // ad loaders, and the history repository. It also reads many providers from dependencies
        // once, at construction.
        private val playbackQueueController by lazy {
            PlaybackQueueController.Impl(
                disposable = rootDisposable.newChildDisposable(),
                videoPlayer = switchVideoPlayer,
                contentSourceProvider = dependencies.provideDownloadContentSourceProvider(),
                contentInfoProvider = dependencies.provideContentInfoProvider(),
                adsProvider = dependencies.provideAdsProvider(),
                schedulers = dependencies.provideSchedulersSet(),
                autoPlaySettingProvider = dependencies.provideAutoPlaySettingProvider(),
                historyProgressRepository = videoHistoryProgressRepository,
                castConfigurationProvider = dependencies.provideCastConfigurationProvider(),
                castButtonStatusHolder = dependencies.provideCastButtonStatusHolder(),
                appSettings = dependencies.provideAppSettings(),
                stringResources = dependencies.provideStringResources(),
                playbackQueueItemFactory = playbackQueueItemFactory
            )
        }

        // Depends on playbackQueueController, so starting ad analytics also builds the queue
        // controller and the player. It listens to both adEventSource and adErrorEventSource.
        private val adAnalyticsService by lazy {
            AdAnalyticsService.Impl(
                disposable = rootDisposable.newChildDisposable(),
                queueController = playbackQueueController,
                adEventSource = adEventSource,
                adErrorSource = adErrorEventSource,
                analytics = dependencies.provideAdAnalytics(),
                schedulers = dependencies.provideSchedulersSet(),
            )
        }

        // Calls the playbackQueueController() getter rather than reading the property directly.
        // The getter returns that same lazy instance, so no second controller is created.
        private val playbackAnalyticsService by lazy {
            PlaybackAnalyticsService.Impl(
                playbackAnalytics = dependencies.providePlaybackAnalytics(),
                timeProvider = dependencies.provideTimeProvider(),
                disposable = rootDisposable.newChildDisposable(),
                videoPlayer = switchVideoPlayer,
                playbackQueueController = playbackQueueController(),
                schedulers = dependencies.provideSchedulersSet(),
            )
        }

        // Returns null when no activity class was given. The PendingIntent uses request code 0 and
        // FLAG_UPDATE_CURRENT, so it matches any earlier intent with the same code and an equal
        // Intent, and replaces that intent's extras.
        private fun createSessionActivity(): PendingIntent? {
            val activityClass = sessionActivity ?: return null

            return immutablePendingIntent(
                component = Component.ACTIVITY,
                context = dependencies.appContext(),
                requestCode = 0,
                intent = Intent(
                    /* packageContext = */
                    dependencies.appContext(),
                    /* cls = */
                    activityClass
                ),
                /* flags = */
                PendingIntent.FLAG_UPDATE_CURRENT,
            )

        }

        // Initializers run in declaration order, so playerDisposable already exists here, while
        // the lazy components are still unbuilt. A loader created after the factory is disposed is
        // added to an already-disposed CompositeDisposable, and RxJava disposes such an addition
        // at once, which runs release.
        init {
            rootDisposable += playerDisposable
        }

        // Each getter returns its lazy property. The first call builds the object and its
        // dependencies, and later calls return the same instance.
        override fun switchVideoPlayer(): SwitchVideoPlayer = switchVideoPlayer

        override fun adsController(): AdsController = adsController

        override fun videoHistoryProgressRepository(): VideoHistoryProgressRepository =
            videoHistoryProgressRepository

        override fun videoHistoryProgressService(): VideoHistoryProgressService =
            videoHistoryProgressService

        override fun playbackQueueController(): PlaybackQueueController = playbackQueueController

        override fun captionSettingsService(): CaptionsSettingService = captionsSettingService

        override fun videoQualityProcessor(): VideoQualityService = videoQualityProcessor

        override fun urlMediaItemFactory(): UrlMediaItemFactory = urlMediaItemFactory

        override fun daiMediaItemFactory(): DaiMediaItemFactory = daiMediaItemFactory

        // Reading the property is the whole effect here. It constructs AdAnalyticsService.Impl
        // with its own child disposable.
        override fun startAdAnalyticsService() {
            adAnalyticsService
        }

        // Same pattern as above. Building this service also builds playbackQueueController and
        // switchVideoPlayer if they do not yet exist.
        override fun startPlaybackAnalyticsService() {
            playbackAnalyticsService
        }
    }
}
