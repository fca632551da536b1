/*
 * Declares what the playback feature needs from its host. It inherits the live chat, moments,
 * playback analytics, ad analytics and settings dependency interfaces. It then adds accessors for
 * repositories, cast setup, ad views, ads-free access, content source providers, the Media3
 * download manager and cache, lifecycle holders and the video queue manager. Each accessor takes
 * no arguments, so the implementer alone decides whether it returns a shared instance or a new one
 * per call.
 */
package co.cytero.core.data.playback.di.dependencies

import android.content.Context

import androidx.media3.datasource.cache.Cache
import androidx.media3.exoplayer.offline.DownloadManager

import co.cytero.common.data.IDataRepository
import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.platform.OrientationSource
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapper
import co.cytero.core.data.playback.data.ContentInfoProvider
import co.cytero.core.data.playback.data.PlaybackActivityLifecycleHolder
import co.cytero.core.data.playback.settings.PlaybackBackgroundSettingsProvider
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.core.data.video.DownloadContentSourceProvider
import co.cytero.core.ui.ProcessLifecycleHolder
import co.cytero.di.dependencies.LiveChatDependencies
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.ui.viewmodel.playback.moments.MomentsDependencies

import tv.powr.adsFree.data.AdsFreeAccessProvider
import tv.powr.playback.queue.VideoQueueManager
import tv.powr.subscription.data.AdsFreeRequestIntervalRepository
import tv.powr.videoplayer.impl.cast.factory.CastContextProvider

/**
 * An implementer must also provide every member of the five inherited interfaces, so a method
 * added to any of them has to be supplied here as well.
 */
interface PlaybackDependencies : LiveChatDependencies,
        MomentsDependencies,
        PlaybackAnalyticsServiceDependencies,
        AdAnalyticsDependencies,
        SettingsDependencies {
    fun provideConsumerProvider(): ConsumerProvider
    /**
     * Only the type Context is promised; nothing in the interface restricts which Context an
     * implementer returns.
     */
    fun appContext(): Context
    fun provideDataRepository(): IDataRepository
    fun provideContentInfoProvider(): ContentInfoProvider
    fun provideOrientationSource(): OrientationSource
    fun provideCastContextProvider(): CastContextProvider
    fun provideCastConfigurationProvider(): CastConfigurationProvider
    fun provideBindableAdViewProviderWrapper(): BindableAdViewProviderWrapper
    fun provideAdsFreeRequestIntervalRepository(): AdsFreeRequestIntervalRepository
    fun provideAdsFreeAccessProvider(): AdsFreeAccessProvider
    fun providePlaybackActivityLifecycleHolder(): PlaybackActivityLifecycleHolder
    fun provideScreenAnalytics(): ScreenAnalytics
    fun provideContentSourceProvider(): ContentSourceProvider
    /**
     * The general and the download content source providers are offered side by side; choosing
     * between them happens in the code that consumes this interface.
     */
    fun provideDownloadContentSourceProvider(): DownloadContentSourceProvider
    /**
     * The download manager and the cache are separate accessors, so nothing here ties the returned
     * cache to the one the download manager uses.
     */
    fun provideDownloadManager(): DownloadManager
    fun provideCache(): Cache
    fun provideSubscriptionRepository(): ISubscriptionRepository
    fun processLifecycleHolder(): ProcessLifecycleHolder
    fun providePlaybackBackgroundSettingsProvider(): PlaybackBackgroundSettingsProvider
    fun provideVideoQueueManager(): VideoQueueManager
}
