/*
 * Gathers what an EPG screen's component needs: playback context, casting, the EPG repository,
 * history and source factory, ads, analytics, accessibility state and formatting. It also inherits
 * SettingsDependencies, PlaybackAnalyticsServiceDependencies and AdAnalyticsDependencies, so an
 * implementation must satisfy all three as well as these members. Several methods share a name and
 * return type with BundleDependencies and LiveChatDependencies, so one class implementing those
 * interfaces together supplies each with a single method.
 */
package co.cytero.di.dependencies.epg

import android.content.Context
import co.cytero.common.data.epg.EpgRepository
import co.cytero.core.analytics.EpgAnalyticsService
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.data.epg.EpgHistory
import co.cytero.core.data.epg.EpgSourceFactory
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.TouchExplorationStateProvider
import co.cytero.core.data.playback.ads.AdsProvider
import co.cytero.core.data.playback.data.PlaybackActivityLifecycleHolder
import co.cytero.core.data.playback.di.dependencies.AdAnalyticsDependencies
import co.cytero.core.data.playback.di.dependencies.PlaybackAnalyticsServiceDependencies
import co.cytero.core.data.playback.di.dependencies.SettingsDependencies
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.tvapp.domain.bundle.BundleDelegate
import co.cytero.tvapp.ui.viewmodel.epg.ChannelsViewDataConverter
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.ui.fragment.actionBar.CastButtonStatusHolder
import com.pelrotec.common.ads.UserIdProvider
import tv.powr.banner.api.AdsSdk

interface EpgDependencies: SettingsDependencies, PlaybackAnalyticsServiceDependencies,
    AdAnalyticsDependencies {
    /**
     * It has no provide prefix, so implementers must override it under this exact name.
     */
    fun appContext(): Context

    fun provideCastConfigurationProvider(): CastConfigurationProvider

    fun provideCastStatusHolder(): CastButtonStatusHolder

    fun provideEpgRepository(): EpgRepository

    /**
     * Its signature matches the one in BundleDependencies, so a host implementing both returns one
     * delegate for either.
     */
    fun provideBundleTvDelegate(): BundleDelegate

    fun provideAdsProvider(): AdsProvider

    fun provideContentSourceProvider(): ContentSourceProvider

    fun providePlaybackActivityLifecycleHolder(): PlaybackActivityLifecycleHolder

    fun provideEpgAnalyticsService(): EpgAnalyticsService

    fun provideScreenAnalytics(): ScreenAnalytics

    fun provideTouchExplorationStateProvider(): TouchExplorationStateProvider

    fun provideAdsSdk(): AdsSdk

    fun provideTimeDateFormatter(): TimeDateFormatter

    fun provideEpgHistory(): EpgHistory

    fun provideUserIdProvider(): UserIdProvider

    fun provideEpgSourceFactory(): EpgSourceFactory

    fun provideChannelsViewDataConverter(): ChannelsViewDataConverter
}
