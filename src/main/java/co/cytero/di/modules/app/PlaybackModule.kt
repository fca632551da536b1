/*
 * Wires the playback layer into the Dagger graph by binding each interface to a concrete
 * implementation. Every binding except the play-URL placeholder processor is @Singleton, so a
 * component builds it once and shares it with all injection sites. Bindings feed one another: for
 * example, AdsUrlBuilderFactory flows into AdsProvider. The VMAP builder and the history-progress
 * wrapper are built inline rather than injected.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.CoreApplication
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.ads.AdsProvider
import co.cytero.core.data.playback.ads.AdsProviderImpl
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapper
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapperImpl
import co.cytero.core.data.playback.ads.VmapXmlBuilderImpl
import co.cytero.core.data.playback.cast.ChromeCastContextProvider
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingCache
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage
import co.cytero.core.data.playback.closedcaptions.SystemCaptionsSettingProvider
import co.cytero.core.data.playback.data.ContentInfoProvider
import co.cytero.core.data.playback.data.PlaybackActivityLifecycleHolder
import co.cytero.core.data.playback.quality.GlobalQualitiesSource
import co.cytero.core.data.playback.settings.AutoPlaySettingProvider
import co.cytero.core.data.playback.settings.PlaybackBackgroundSettingsProvider
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.videoapp.ads.url.AdsUrlBuilderFactory
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.repositories.progress.VideoHistoryProgressRepository
import co.cytero.videoapp.util.ApplicationSettings

import com.pelrotec.common.ads.UserIdProvider

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import tv.powr.core.data.playback.url.PlayUrlPlaceholdersProcessor
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor
import tv.powr.playback.queue.QueueManager
import tv.powr.playback.queue.VideoQueueManager
import tv.powr.privacy.PrivacyProvider
import tv.powr.series.domain.SeriesRepository
import tv.powr.subscription.data.AdsFreeRequestIntervalRepository
import tv.powr.videoplayer.impl.cast.factory.CastContextProvider

/**
 * Including AppModule and AdModule means installing this object also pulls in their bindings.
 */
@Module(includes = [AppModule::class, AdModule::class])
object PlaybackModule {

    @Singleton
    @Provides
    fun provideAdsProvider(
        consumerProvider: ConsumerProvider,
        adsUrlBuilderFactory: AdsUrlBuilderFactory,
        userIdProvider: UserIdProvider,
        @AdsPlaceholders urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
        privacyProvider: PrivacyProvider
    ): AdsProvider = AdsProviderImpl(
        consumerProvider,
        adsUrlBuilderFactory,
        urlPlaceholdersProcessor,
        VmapXmlBuilderImpl(),
        userIdProvider,
        privacyProvider
    )

    /**
     * Both repositories are passed straight through, so content info uses the same data and cache
     * instances as the queue manager below.
     */
    @Singleton
    @Provides
    fun provideVideoInfoProvider(
        dataRepository: IDataRepository,
        cacheRepository: ICacheRepository
    ): ContentInfoProvider =
        ContentInfoProvider.Impl(dataRepository, cacheRepository)

    /**
     * This provider and the auto-play provider take no inputs, so as singletons every injection
     * site sees the same instance.
     */
    @Singleton
    @Provides
    fun providePlaybackBackgroundSettingsProvider(): PlaybackBackgroundSettingsProvider =
        PlaybackBackgroundSettingsProvider.Impl()

    @Singleton
    @Provides
    fun provideAutoPlaySettingProvider(): AutoPlaySettingProvider = AutoPlaySettingProvider.Impl()

    /**
     * Callers ask for the CaptionsSettingStorage interface and get a CaptionsSettingCache over
     * ApplicationSettings, so changing the storage only touches this line.
     */
    @Singleton
    @Provides
    fun provideCaptionLanguageSettingStorage(applicationSettings: ApplicationSettings) : CaptionsSettingStorage = CaptionsSettingCache(applicationSettings)

    @Singleton
    @Provides
    fun provideSystemCaptionSettingProvider(context: Context) : SystemCaptionsSettingProvider = SystemCaptionsSettingProvider.Impl(context)

    /**
     * The library-side CastContextProvider interface is satisfied by ChromeCastContextProvider,
     * built from the Context and the app's CastConfigurationProvider.
     */
    @Singleton
    @Provides
    fun provideCastComponentFactory(context: Context, castConfigurationProvider: CastConfigurationProvider) : CastContextProvider =
        ChromeCastContextProvider(context, castConfigurationProvider)

    @Singleton
    @Provides
    fun provideQualitiesProvider(): GlobalQualitiesSource = GlobalQualitiesSource.Impl()

    /**
     * The base domain is read from CoreApplication.config only when this singleton is first
     * created and is passed in as a value. The config therefore has to hold the right domain by
     * the time anything first injects ShareUrlProvider.
     */
    @Singleton
    @Provides
    fun provideShareUrlProvider(stringResources: StringResources): ShareUrlProvider =
        ShareUrlProvider.Impl(stringResources, CoreApplication.config.baseDomain)

    @Singleton
    @Provides
    fun provideBindableAdViewProvider2(): BindableAdViewProviderWrapper = BindableAdViewProviderWrapperImpl()

    @Singleton
    @Provides
    fun provideAdsUrlBuilderFactory(): AdsUrlBuilderFactory = AdsUrlBuilderFactory.Impl()

    @Provides
    @PlayUrlPlaceholders
    fun providerPlayUrlPlaceholderProcessor(
        applicationSettings: ApplicationSettings
    ): UrlPlaceholdersProcessor {
        return PlayUrlPlaceholdersProcessor(applicationSettings)
    }

    /**
     * Returns the existing Impl instance instead of constructing one, so this binding and any
     * direct use of PlaybackActivityLifecycleHolder.Impl refer to the same holder.
     */
    @Singleton
    @Provides
    fun provideActivityLifecycleHolder(): PlaybackActivityLifecycleHolder =
        PlaybackActivityLifecycleHolder.Impl

    /**
     * The history-progress wrapper is built from the injected IHistoryProgressRepository and the
     * same cacheRepository given to QueueManager, so the queue and its progress lookups share one
     * cache instance.
     */
    @Singleton
    @Provides
    fun provideVideoQueueManager(
        dataRepository: IDataRepository,
        cacheRepository: ICacheRepository,
        seriesRepository: SeriesRepository,
        historyProgressRepository: IHistoryProgressRepository
    ): VideoQueueManager =
        QueueManager(
            dataRepository,
            cacheRepository,
            seriesRepository,
            VideoHistoryProgressRepository.Impl(historyProgressRepository, cacheRepository)
        )

    @Singleton
    @Provides
    fun provideAdsFreeRequestIntervalRepository(consumerProvider: ConsumerProvider): AdsFreeRequestIntervalRepository =
        AdsFreeRequestIntervalRepository.Impl(consumerProvider)
}
