package co.cytero.di

import android.content.Context
import androidx.media3.datasource.cache.Cache
import androidx.media3.exoplayer.offline.DownloadManager
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.epg.EpgRepository
import co.cytero.core.analytics.AdAnalytics
import co.cytero.core.analytics.EpgAnalyticsService
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.billing.BillingConfigurationProvider
import co.cytero.core.data.ApplicationInitializer
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.chat.PrivateChatEnabledProvider
import co.cytero.core.data.epg.EpgHistory
import co.cytero.core.data.moments.MomentsConfigProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.service.MomentsApiService
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.core.data.platform.OrientationSource
import co.cytero.core.data.platform.TouchExplorationStateProvider
import co.cytero.core.data.platform.UuidGenerator
import co.cytero.core.data.playback.ads.AdsProvider
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapper
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage
import co.cytero.core.data.playback.closedcaptions.SystemCaptionsSettingProvider
import co.cytero.core.data.playback.data.ContentInfoProvider
import co.cytero.core.data.playback.data.PlaybackActivityLifecycleHolder
import co.cytero.core.data.playback.quality.GlobalQualitiesSource
import co.cytero.core.data.playback.settings.AutoPlaySettingProvider
import co.cytero.core.data.playback.settings.PlaybackBackgroundSettingsProvider
import co.cytero.core.data.profile.UserIdSource
import co.cytero.core.data.profile.UserNameSource
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.core.data.video.DownloadContentSourceProvider
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.core.ui.ProcessLifecycleHolder
import co.cytero.di.dependencies.BundleDependencies
import co.cytero.di.dependencies.MyLibraryDependencies
import co.cytero.di.dependencies.SearchDependencies
import co.cytero.di.modules.app.AccessibilityModule
import co.cytero.di.modules.app.AdModule
import co.cytero.di.modules.app.AnalyticsModule
import co.cytero.di.modules.app.AuthModule
import co.cytero.di.modules.app.ContinueWatchingModule
import co.cytero.di.modules.app.DbModule
import co.cytero.di.modules.app.NetworkModule
import co.cytero.di.modules.app.PlatformModule
import co.cytero.di.modules.app.PrivacyModule
import co.cytero.di.modules.app.SearchModule
import co.cytero.di.modules.app.WatchLaterModule
import co.cytero.di.modules.app.networking.RetrofitModule
import co.cytero.di.modules.app.networking.api.ApiModule
import co.cytero.di.modules.app.networking.http.HttpModule
import co.cytero.di.modules.app.networking.json.DeserializersModule
import co.cytero.di.modules.app.networking.json.GsonModule
import co.cytero.di.modules.app.platform.ResourcesModule
import co.cytero.di.modules.paywall.PayWallDependenciesModule
import co.cytero.di.modules.paywall.PayWallSubscriptionMappersModule
import co.cytero.di.modules.search.SearchDependenciesModule
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.tvapp.CategoriesLab
import co.cytero.tvapp.domain.auth.AuthInteractorTv
import co.cytero.tvapp.ui.activity.SplashDependencies
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.paywall.expose.dependencies.di.PayWallDependencies
import co.cytero.videoapp.paywall.presentation.viewmodel.PayWallViewModel
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.fragment.EmailLoginFragment
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment
import co.cytero.videoapp.ui.fragment.SignUpFragment
import co.cytero.videoapp.ui.fragment.actionBar.CastButtonStatusHolder
import co.cytero.videoapp.ui.viewmodel.playback.settings.watchlater.WatchLaterProcessor
import co.cytero.videoapp.util.ApplicationSettings
import com.pelrotec.common.ads.UserIdProvider
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import retrofit2.Retrofit
import tv.powr.banner.api.AdsSdk
import tv.powr.core.di.modules.ads.AdsModule
import tv.powr.core.di.modules.app.DeviceModule
import tv.powr.core.di.modules.notification.NotificationModule
import tv.powr.customLink.di.InAppUrlDependency
import tv.powr.downloads.domail.DownloadService
import tv.powr.downloads.ui.contextMenu.ContextMenuDownloadManager
import tv.powr.playback.queue.VideoQueueManager
import tv.powr.privacy.didomi.DidomiProvider
import tv.powr.privacy.ketch.KetchMarketModule
import tv.powr.privacy.ketch.domain.KetchProvider
import tv.powr.videoplayer.impl.cast.factory.CastContextProvider

/**
 * The application's object graph; CyteroApplication builds it in onCreate.
 */
@Singleton
@Component(modules = [
    AccessibilityModule::class,
    AdModule::class,
    AdsModule::class,
    AnalyticsModule::class,
    ApiModule::class,
    AuthModule::class,
    ContinueWatchingModule::class,
    DbModule::class,
    DeserializersModule::class,
    DeviceModule::class,
    GsonModule::class,
    HttpModule::class,
    KetchMarketModule::class,
    NetworkModule::class,
    NotificationModule::class,
    PayWallDependenciesModule::class,
    PayWallSubscriptionMappersModule::class,
    PlatformModule::class,
    PrivacyModule::class,
    ResourcesModule::class,
    RetrofitModule::class,
    SearchDependenciesModule::class,
    SearchModule::class,
    WatchLaterModule::class
])
interface AppComponent :
    SplashDependencies,
    PayWallDependencies,
    BundleDependencies,
    SearchDependencies,
    MyLibraryDependencies,
    InAppUrlDependency {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context, @BindsInstance disposables: GlobalDisposable): AppComponent
    }

    fun appContext(): Context

    fun provideApplicationInitializer(): ApplicationInitializer

    fun provideAuthHelperTv(): AuthInteractorTv

    fun provideWatchLaterProcessor(): WatchLaterProcessor

    fun provideWatchLaterSource(): WatchLaterSource

    fun provideContextMenuDownloadManager(): ContextMenuDownloadManager

    fun provideCaptionsSettingStorage(): CaptionsSettingStorage

    fun provideSystemCaptionsSettingProvider(): SystemCaptionsSettingProvider

    fun provideGlobalQualitiesSource(): GlobalQualitiesSource

    fun provideDownloadService(): DownloadService

    fun provideAppDisposable(): GlobalDisposable

    fun providePlaybackAnalytics(): PlaybackAnalytics

    fun provideAdAnalytics(): AdAnalytics

    fun provideEpgRepository(): EpgRepository

    fun provideAppSettings(): ApplicationSettings

    fun provideEpgAnalyticsService(): EpgAnalyticsService

    fun provideEpgHistory(): EpgHistory

    fun provideUserIdProvider(): UserIdProvider

    fun provideAdsSdk(): AdsSdk

    fun provideNetworkConnectionSource(): NetworkConnectionSource

    fun provideCastStatusHolder(): CastButtonStatusHolder

    fun providePipelines(): CommonPipelines

    fun provideShareUrlProvider(): ShareUrlProvider

    fun provideUserNameSource(): UserNameSource

    fun provideUidGenerator(): UuidGenerator

    fun providePrivateChatEnabledProvider(): PrivateChatEnabledProvider

    fun provideSessionManager(): SessionManager

    fun permissionsProvider(): PermissionsProvider

    fun provideQualitiesProvider(): GlobalQualitiesSource

    fun retrofit(): Retrofit

    fun pipelines(): CommonPipelines

    fun cacheRepository(): ICacheRepository

    fun appSettings(): ApplicationSettings

    fun billingConfigurationProvider(): BillingConfigurationProvider

    fun provideDidomiProvider(): DidomiProvider

    fun providerKetchProvider(): KetchProvider

    fun providerConsumerProvider(): ConsumerProvider

    fun provideUserIdSource(): UserIdSource

    fun provideMomentsApiService(): MomentsApiService

    fun provideTouchExplorationStateProvider(): TouchExplorationStateProvider

    fun provideApplicationSettings(): ApplicationSettings

    fun provideMomentsConfigProvider(): MomentsConfigProvider

    fun provideHistoryProgressRepository(): IHistoryProgressRepository

    fun provideAdsProvider(): AdsProvider

    fun provideAutoPlaySettingProvider(): AutoPlaySettingProvider

    fun provideCastButtonStatusHolder(): CastButtonStatusHolder

    fun providePermissionsProvider(): PermissionsProvider

    fun providePlaybackActivityLifecycleHolder(): PlaybackActivityLifecycleHolder

    fun processLifecycleHolder(): ProcessLifecycleHolder

    fun providePlaybackBackgroundSettingsProvider(): PlaybackBackgroundSettingsProvider

    fun provideBindableAdViewProviderWrapper(): BindableAdViewProviderWrapper

    fun provideContentInfoProvider(): ContentInfoProvider

    fun provideCastContextProvider(): CastContextProvider

    fun provideOrientationSource(): OrientationSource

    fun provideCastConfigurationProvider(): CastConfigurationProvider

    fun provideDownloadManager(): DownloadManager

    fun provideCache(): Cache

    fun provideDownloadContentSourceProvider(): DownloadContentSourceProvider

    fun provideVideoQueueManager(): VideoQueueManager

    fun provideContentSourceProvider(): ContentSourceProvider

    fun inject(categoriesLab: CategoriesLab)

    fun inject(payWallViewModel: PayWallViewModel)

    fun inject(dataProvider: DataProvider)

    fun inject(signUpFragment: SignUpFragment)

    fun inject(emailLoginFragment: EmailLoginFragment)

    fun inject(resetPasswordFragment: ResetPasswordFragment)

    fun inject(cyteroApplication: CyteroApplication)
}
