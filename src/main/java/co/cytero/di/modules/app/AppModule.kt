/*
 * Builds the application-wide Dagger graph: repositories, billing and purchases, ads, remote
 * config, start-up, and the offline download stack. Dagger creates each object from the providers
 * it depends on, so declaration order here does not matter. CyteroApi and ICacheRepository feed
 * DataRepository. DataRepository feeds ConsumerProvider, which permissions, lock icons, updates
 * and downloads all use. Downloads form a chain: DatabaseProvider and Cache go into media3's
 * DownloadManager, which PowrDownloadManager wraps, which DownloadRepository uses, which the
 * download UI and data sources use. Most bindings are @Singleton, so each object is shared within
 * one component, while the cached downloads Cache is kept on the module object itself.
 */
package co.cytero.di.modules.app

import android.content.Context
import android.media.AudioManager

import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.exoplayer.offline.DownloadManager

import co.cytero.common.cache.CacheRepository
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.DataRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.data.LoadingItemsState
import co.cytero.common.data.PrepareManager
import co.cytero.common.data.epg.EpgRepository
import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.data.subscription.SubscriptionRepository
import co.cytero.common.funnel.lock.ILockIconService
import co.cytero.common.funnel.lock.LockIconService
import co.cytero.common.patterns.Mapper
import co.cytero.common.presentation.models.PresentationPurchaseStatus
import co.cytero.common.presentation.viewmodel.mappers.PurchaseStatusMapper
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.common.schedulers.impl.DefaultSchedulersSet
import co.cytero.core.CoreApplication
import co.cytero.core.analytics.PurchaseAnalytics
import co.cytero.core.api.model.util.DeviceUtils
import co.cytero.core.billing.Billing
import co.cytero.core.data.ApplicationInitializer
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.AuthService
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.continuewatching.ContinueWatchingSource
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.api.PlayUrlApi
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.core.data.platform.ScreenSizeProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.profile.UserIdSource
import co.cytero.core.data.profile.UserNameSource
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.core.data.video.LockIconEnabledService
import co.cytero.core.data.video.LockIconEnabledSource
import co.cytero.core.data.video.VideoAccessProvider
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.core.ui.ProcessLifecycleHolder
import co.cytero.core.util.AppUtil
import co.cytero.di.modules.app.networking.api.ApiModule
import co.cytero.di.modules.app.platform.ResourcesModule
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.tvapp.CategoriesLab
import co.cytero.tvapp.core.billing.BillingSystem
import co.cytero.tvapp.domain.bundle.BundleDelegate
import co.cytero.tvapp.domain.bundle.BundleDelegateImpl
import co.cytero.videoapp.ads.AdsManager
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager
import co.cytero.videoapp.remote.config.IRemoteConfig
import co.cytero.videoapp.remote.config.RemoteConfig
import co.cytero.videoapp.repositories.IOrientationRepository
import co.cytero.videoapp.repositories.OrientationRepository
import co.cytero.videoapp.repositories.progress.HistoryProgressRepository
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.services.purchase.ConsumablePurchasesStorage
import co.cytero.videoapp.services.purchase.PurchaseService
import co.cytero.videoapp.services.purchase.PurchaseServiceImpl
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelViewModelFactory
import co.cytero.videoapp.ui.fragment.discover.DiscoverViewModelFactory
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.ApplicationSettings

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelrotec.common.ads.AdsPrivacyService
import com.pelrotec.common.ads.AdsPrivacyServiceImpl
import com.pelrotec.common.ads.UserIdProvider

import dagger.Module
import dagger.Provides
import dagger.Reusable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

import tv.powr.adsFree.data.AdsFreeAccessProvider
import tv.powr.common.AppSetIdService
import tv.powr.common.AppSetIdServiceImpl
import tv.powr.core.data.playback.url.ArtworkUrlPlaceholdersProcessor
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor
import tv.powr.core.di.modules.app.DeviceModule
import tv.powr.core.di.modules.notification.NotificationModule
import tv.powr.discover.data.ChannelDataSource
import tv.powr.downloads.PowrDownloadManager
import tv.powr.downloads.data.DownloadDao
import tv.powr.downloads.data.SimpleCacheWrapper
import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.downloads.data.repository.PowrDownloadRepository
import tv.powr.downloads.domail.DownloadService
import tv.powr.downloads.domail.notifier.AppProcessDownloadsResultNotifier
import tv.powr.downloads.domail.notifier.DownloadsResultNotifier
import tv.powr.downloads.ui.contextMenu.ContextMenuDownloadManager
import tv.powr.forceUpdate.status.UpdateManager
import tv.powr.forceUpdate.status.UpdateStatusHolder
import tv.powr.notifications.NotificationTopicsSubscriber
import tv.powr.privacy.PrivacyProvider
import tv.powr.privacy.didomi.DidomiProvider
import tv.powr.subscription.ui.data.SubscriptionsDataSource

/**
 * The graph also needs the bindings from these included modules, such as CyteroApi,
 * StringResources and the notification types. Dropping one breaks graph compilation.
 */
@Module(includes = [
    ResourcesModule::class,
    ApiModule::class,
    AnalyticsModule::class,
    DeviceModule::class,
    NotificationModule::class])
/**
 * As a Kotlin object there is one AppModule per process, so its private state outlives any single
 * component built from it.
 */
object AppModule {

    /**
     * The three schedulers are passed by position (main thread, io, computation), so this order
     * must match DefaultSchedulersSet's constructor.
     */
    @Provides
    @Singleton
    fun provideSchedulersSet(): SchedulersSet = DefaultSchedulersSet(
            AndroidSchedulers.mainThread(),
            Schedulers.io(),
            Schedulers.computation()
    )

    @Provides
    @Singleton
    fun provideApplicationSettings(context: Context): ApplicationSettings = ApplicationSettings.Impl(context)

    /**
     * The repository receives the shared GlobalDisposable rather than a child of it, unlike
     * DownloadRepository below.
     */
    @Provides
    @Singleton
    fun provideHistoryProgressRepository(context: Context,
                                         cacheRepository: ICacheRepository,
                                         cyteroApi: CyteroApi,
                                         mainDisposable: GlobalDisposable): IHistoryProgressRepository = HistoryProgressRepository(context, cacheRepository, cyteroApi, mainDisposable)

    @Provides
    @Singleton
    fun provideCacheRepository(): ICacheRepository = CacheRepository()

    /**
     * Microsite and Session are passed as lambdas, so DataRepository reads them when it calls them
     * rather than when the graph is built. isUserAuthEnabled() is read once, at creation. Each
     * repository gets its own new LoadingItemsState.
     */
    @Provides
    @Singleton
    fun provideDataRepository(cacheRepository: ICacheRepository,
                              cyteroApi: CyteroApi,
                              watchLaterSource: WatchLaterSource,
                              continueWatchingSource: ContinueWatchingSource,
                              adsPrivacyService: AdsPrivacyService,
                              appSettings: ApplicationSettings): IDataRepository =
            DataRepository(cacheRepository, { AppSettings.getMicrosite() }, cyteroApi, { Session.getInstance() }, LoadingItemsState(), adsPrivacyService, watchLaterSource, continueWatchingSource, TimeUnit.SECONDS, appSettings.isUserAuthEnabled())

    /**
     * Unlike DataRepository, the microsite value is read once here and fixed for the lifetime of
     * this singleton.
     */
    @Provides
    @Singleton
    fun provideEpgRepository(
            cyteroApi: CyteroApi
    ): EpgRepository = EpgRepository.Impl(AppSettings.getMicrosite(), cyteroApi)

    @Provides
    @Singleton
    fun provideSubscriptionRepository(cyteroApi: CyteroApi,
                                      cacheRepository: ICacheRepository,
                                      billing: Billing,
                                      stringResources: StringResources
    ): ISubscriptionRepository = SubscriptionRepository(cyteroApi, cacheRepository, billing, stringResources)

    /**
     * The order of the constructor arguments differs from the order of this method's parameters
     * (billing and storage come before disposables), so match them by type when editing.
     */
    @Provides
    @Singleton
    fun providePurchaseService(
            subscriptionRepository: ISubscriptionRepository,
            disposables: GlobalDisposable,
            billing: Billing,
            consumablePurchasesStorage: ConsumablePurchasesStorage,
            lockIconEnabledService: LockIconEnabledService,
            analytics: PurchaseAnalytics
    ): PurchaseService = PurchaseServiceImpl(subscriptionRepository, billing, consumablePurchasesStorage, disposables, lockIconEnabledService, analytics)

    @Provides
    @Singleton
    fun provideLockIconEnabledService(subscriptionRepository: ISubscriptionRepository, consumerProvider: ConsumerProvider): LockIconEnabledService = LockIconEnabledService.Impl(subscriptionRepository, consumerProvider)

    /**
     * Returns the same LockIconEnabledService singleton, so injecting either type yields one
     * shared object and one shared state.
     */
    @Provides
    @Singleton
    fun provideLockIconEnabledSource(lockIconEnabledService: LockIconEnabledService): LockIconEnabledSource = lockIconEnabledService

    /**
     * Unscoped, so each injection gets a new mapper; it has no state beyond the singleton
     * StringResources.
     */
    @Provides
    fun providePurchaseStatusMapper(stringResources: StringResources): Mapper<PurchaseService.PurchaseStatus, PresentationPurchaseStatus> = PurchaseStatusMapper(stringResources)

    @Provides
    @Singleton
    fun provideBilling(
            context: Context,
            networkConnectionSource: NetworkConnectionSource,
            disposables: GlobalDisposable
    ): Billing = BillingSystem(context, networkConnectionSource, disposables)

    @Provides
    @Singleton
    fun provideConsumablePurchasesStorage(): ConsumablePurchasesStorage = ConsumablePurchasesStorage.Impl()

    @Provides
    @Singleton
    fun provideClosedCaptionsManager(): ClosedCaptionsManager = ClosedCaptionsManager()

    /**
     * getSystemService with AUDIO_SERVICE returns the platform AudioManager; the cast fails only
     * if the context returns something else.
     */
    @Provides
    @Singleton
    fun provideAudioManager(context: Context): AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Provides
    @Singleton
    fun provideAdsManager(
            userIdProvider: UserIdProvider,
            @AdsPlaceholders urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
            privacyProvider: PrivacyProvider,
            audioManager: AudioManager): IAdsManager =
            AdsManager(urlPlaceholdersProcessor, userIdProvider, privacyProvider, audioManager)

    @Provides
    @Singleton
    fun providePrepareManager(
            dataRepository: IDataRepository,
            cacheRepository: ICacheRepository,
            contentSourceProvider: ContentSourceProvider,
            appSettings: ApplicationSettings,
            stringResources: StringResources
    ): PrepareManager = PrepareManager.Impl(dataRepository, cacheRepository, contentSourceProvider, appSettings, stringResources)

    @Provides
    @Singleton
    fun provideVideoApiService(
            commonPipelines: CommonPipelines,
            playUrlApi: PlayUrlApi,
            micrositeProvider: MicrositeProvider
    ): PlayUrlApiService = PlayUrlApiService.Impl(playUrlApi, commonPipelines, micrositeProvider)

    @Provides
    @Singleton
    fun provideVideoAccessProvider(contentSourceProvider: ContentSourceProvider): VideoAccessProvider = VideoAccessProvider.Impl(contentSourceProvider)

    @Provides
    @Singleton
    fun provideOrientationRepository(): IOrientationRepository = OrientationRepository()

    /**
     * Every argument is read once at creation: the FirebaseRemoteConfig singleton, the minimum
     * fetch interval, the configured microsite and the TV flag. Changing any of them later does
     * not affect this instance.
     */
    @Provides
    @Singleton
    fun provideRemoteConfig(): IRemoteConfig =
        RemoteConfig(
            FirebaseRemoteConfig.getInstance(),
            AppSettings.firebaseMinimumFetchIntervalInSeconds(),
            CoreApplication.config.microsite,
            DeviceUtils.isTV(),
        )


    /**
     * Gathers the services needed at start-up into one object. The DidomiProvider is passed in
     * under the name didomiInitializer.
     */
    @Provides
    @Singleton
    fun provideApplicationInitializer(
            remoteConfig: IRemoteConfig,
            authService: AuthService,
            dataRepository: IDataRepository,
            consumerProvider: ConsumerProvider,
            subscriptionRepository: ISubscriptionRepository,
            notificationTopicsSubscriber: NotificationTopicsSubscriber,
            didomiInitializer: DidomiProvider,
            lockIconEnabledService: LockIconEnabledService
    ): ApplicationInitializer = ApplicationInitializer.Impl(
            remoteConfig,
            authService,
            dataRepository,
            consumerProvider,
            subscriptionRepository,
            notificationTopicsSubscriber,
            didomiInitializer,
            lockIconEnabledService
    )

    @Provides
    @Singleton
    fun provideLockIconService(cacheRepository: ICacheRepository, consumerProvider: ConsumerProvider, lockIconEnabledSource: LockIconEnabledSource): ILockIconService = LockIconService(cacheRepository, consumerProvider , lockIconEnabledSource)

    /**
     * Unscoped: each injection creates a new factory, but every factory shares the singleton
     * ILockIconService.
     */
    @Provides
    fun provideDiscoverViewModelFactory(iconLockService: ILockIconService): DiscoverViewModelFactory = DiscoverViewModelFactory(iconLockService)

    @Provides
    fun provideChannelViewModelFactory(iconLockService: ILockIconService): ChannelViewModelFactory = ChannelViewModelFactory(iconLockService)

    @Provides
    @Singleton
    fun provideMicrositeProvider(): MicrositeProvider = MicrositeProvider.Impl()

    @Provides
    @Singleton
    fun provideBundleDelegate(): BundleDelegate = BundleDelegateImpl()

    /**
     * Many providers in this module depend on ConsumerProvider, so it shares the single
     * DataRepository with all of them.
     */
    @Provides
    @Singleton
    fun provideConsumerProvider(dataRepository: IDataRepository): ConsumerProvider = ConsumerProvider.Impl(dataRepository)

    @Provides
    @Singleton
    fun providePermissionProvider(consumerProvider: ConsumerProvider, appSettings: ApplicationSettings): PermissionsProvider = PermissionsProvider.Impl(consumerProvider, appSettings)

    /**
     * Session.getInstance() is called once, when this singleton is created, and the source keeps
     * that instance.
     */
    @Provides
    @Singleton
    fun provideUserNameSource(): UserNameSource = UserNameSource.Impl(Session.getInstance())

    @Provides
    @Singleton
    fun provideUserIdSource(): UserIdSource = UserIdSource.Impl(Session.getInstance())

    @Provides
    @Singleton
    fun provideScreenSizeProvider(context: Context): ScreenSizeProvider = ScreenSizeProvider.Impl(context)

    @Provides
    @Reusable
    fun provideAdsPrivacyService(context: Context): AdsPrivacyService {
        // The package name's Int hashCode is widened to Long and used as both halves of the UUID.
        // A hashCode of 1 gives UUID(1, 1), which is "00000000-0000-0001-0000-000000000001". A
        // hashCode of -1 is sign-extended and gives "ffffffff-ffff-ffff-ffff-ffffffffffff". The
        // same package therefore always gives the same id.
        return AppUtil.getPackageName(context).hashCode().toLong().let { UUID(it, it).toString() }
            .let { AdsPrivacyServiceImpl(it) }
    }

    @Provides
    @ArtworkUrlPlaceholders
    fun provideArtworkUrlPlaceholderProcessor(
        applicationSettings: ApplicationSettings
    ): UrlPlaceholdersProcessor =
        ArtworkUrlPlaceholdersProcessor(applicationSettings)

    /**
     * Impl is referenced without a constructor call, so every component receives that same object.
     */
    @Provides
    @Singleton
    fun provideProcessLifecycleHolder(): ProcessLifecycleHolder = ProcessLifecycleHolder.Impl

    @Provides
    @Singleton
    fun provideAppSetIdService(context: Context): AppSetIdService {
        return AppSetIdServiceImpl(context)
    }

    @Provides
    @Singleton
    fun provideCategoriesLab(
        adsManager: IAdsManager,
        dataRepository: IDataRepository,
        appSettings: ApplicationSettings,
        permissionsProvider: PermissionsProvider
    ): CategoriesLab {
        return CategoriesLab(
            adsManager,
            dataRepository,
            appSettings,
            permissionsProvider
        )
    }

    /**
     * Both the Cache and the DownloadManager get this one provider, so they share one database.
     */
    @Provides
    @Singleton
    fun provideDatabaseProvider(context: Context): DatabaseProvider =
        StandaloneDatabaseProvider(context)

    @Provides
    @Singleton
    fun provideCacheFuture(
        context: Context,
        databaseProvider: DatabaseProvider
    ): Cache {
        // SimpleCache locks its folder for the process: a rebuilt component (the TV session
        // reload) keeps the one already open on it
        val folder = java.io.File(context.filesDir, "downloads")
        // On the first call downloadsCache is null, so a SimpleCacheWrapper is created and stored
        // with the folder. A later call that computes the same folder returns the stored Cache
        // instead of opening a second one. If the folder differs, a new wrapper is created and
        // replaces the stored pair.
        return downloadsCache?.takeIf { it.first == folder }?.second
            ?: SimpleCacheWrapper(context, databaseProvider).also { downloadsCache = folder to it }
    }

    /**
     * Written and read only by provideCacheFuture. Because it lives on the object, it persists
     * across rebuilt components for as long as the process runs.
     */
    private var downloadsCache: Pair<java.io.File, Cache>? = null

    @Provides
    @Singleton
    fun provideDownloadManager(
        context: Context,
        databaseProvider: DatabaseProvider,
        cache: Cache
    ): DownloadManager {
        // The Executor runs each command directly on the thread that submits it rather than
        // handing it to a pool. Downloads use the shared Cache and a plain HTTP data source
        // factory.
        return DownloadManager(
            context,
            databaseProvider,
            cache,
            DefaultHttpDataSource.Factory(),
            Executor { command -> command!!.run() }
        ).apply {
            // At most three downloads run at once; media3 keeps any further ones queued until a
            // slot frees up.
            maxParallelDownloads = 3
        }
    }

    /**
     * Dagger matches providers by return type, so this method's name without the "provide" prefix
     * has no effect on the binding.
     */
    @Provides
    @Singleton
    fun downloadRepository(
        context: Context,
        downloadsResultNotifier: DownloadsResultNotifier,
        downloadManager: PowrDownloadManager,
        schedulers: SchedulersSet,
        globalDisposable: GlobalDisposable
    ): DownloadRepository {
        // The repository gets a disposable derived from the shared GlobalDisposable through
        // newChildDisposable, not the global one itself.
        val disposables = globalDisposable.newChildDisposable()
        return PowrDownloadRepository(
            context,
            downloadManager,
            downloadsResultNotifier,
            schedulers,
            disposables
        )
    }

    /**
     * Combines the download repository with the session type and app settings; every download
     * feature depends on this singleton.
     */
    @Provides
    @Singleton
    fun provideDownloadService(
        downloadRepository: DownloadRepository,
        sessionTypeSource: SessionTypeSource,
        appSettings: ApplicationSettings
    ): DownloadService {
        return DownloadService(downloadRepository, sessionTypeSource, appSettings)
    }

    @Provides
    @Singleton
    fun provideDownloadsNotifier(context: Context): DownloadsResultNotifier {
        return AppProcessDownloadsResultNotifier(context)
    }

    /**
     * Wraps the media3 DownloadManager built above and adds the content source and the
     * DownloadDao, so both layers use the same Cache and database.
     */
    @Provides
    @Singleton
    fun providePowrDownloadManager(
        context: Context,
        mediaDownloadManager: DownloadManager,
        contentSourceProvider: ContentSourceProvider,
        downloadDao: DownloadDao
    ): PowrDownloadManager = PowrDownloadManager(
        context,
        mediaDownloadManager,
        contentSourceProvider,
        downloadDao
    )

    /**
     * Shares the singleton DownloadRepository, so download state seen in the context menu matches
     * everywhere else.
     */
    @Provides
    @Singleton
    fun contextMenuDownloadManager(
        downloadRepository: DownloadRepository,
        consumerProvider: ConsumerProvider
    ): ContextMenuDownloadManager {
        return ContextMenuDownloadManager(downloadRepository, consumerProvider)
    }

    /**
     * Combines channel data from DataRepository with download state from the shared
     * DownloadRepository.
     */
    @Provides
    @Singleton
    fun channelDataSource(
        dataRepository: IDataRepository,
        downloadRepository: DownloadRepository,
        stringResources: StringResources
    ): ChannelDataSource {
        return ChannelDataSource(
            dataRepository,
            downloadRepository,
            stringResources
        )
    }

    @Singleton
    @Provides
    @JvmStatic
    fun subscriptionsDataSource(
        subscriptionRepository: ISubscriptionRepository,
        dataRepository: IDataRepository,
        cacheRepository: ICacheRepository
    ): SubscriptionsDataSource {
        return SubscriptionsDataSource(
            subscriptionRepository,
            dataRepository,
            cacheRepository
        )
    }

    /**
     * A single holder is shared by UpdateManager and anything else that injects it, so they all
     * see the same update status.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun updateStatusHolder(): UpdateStatusHolder {
        return UpdateStatusHolder()
    }

    /**
     * Update decisions are based on the shared status holder, app settings and the current
     * consumer.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun updateManager(
        updateStatusHolder: UpdateStatusHolder,
        applicationSettings: ApplicationSettings,
        consumerProvider: ConsumerProvider
    ): UpdateManager {
        return UpdateManager(
            updateStatusHolder,
            applicationSettings,
            consumerProvider
        )
    }

    /**
     * Ads-free access is derived only from the singleton subscription repository.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun adsFreeAccessProvider(
        subscriptionRepository: ISubscriptionRepository
    ): AdsFreeAccessProvider = AdsFreeAccessProvider.Impl(subscriptionRepository)
}
