/*
 * Builds and holds one shared object graph for the classes under the videoapp, tvapp, common, core
 * and powr packages, starting from the Context and GlobalDisposable handed to Factory.create. The
 * constructor only links Provider objects, in dependency order, across initialize and then
 * initialize2. No dependency object exists until some get() call asks for it. After that,
 * DoubleCheck providers return one instance per component, SingleCheck providers cache without
 * locking, and bare factories build a new object on every get. The public accessors and inject
 * overloads all draw from these providers. The inner builder and factory classes create child
 * components that reuse the parent's providers and cache their own screen objects.
 */
package co.cytero.di;

import android.content.Context;
import android.media.AudioManager;

import androidx.media3.database.DatabaseProvider;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.exoplayer.offline.DownloadManager;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.PrepareManager;
import co.cytero.common.data.epg.EpgRepository;
import co.cytero.common.data.subscription.ISubscriptionRepository;
import co.cytero.common.funnel.lock.ILockIconService;
import co.cytero.common.patterns.Mapper;
import co.cytero.common.playback.BasePlaybackManager;
import co.cytero.common.playback.BasePlaybackManager_MembersInjector;
import co.cytero.common.playback.ExoPlayerContainer;
import co.cytero.common.playback.ExoPlayerContainer_MembersInjector;
import co.cytero.common.playback.tv.TVPlaybackManager;
import co.cytero.common.presentation.models.PresentationPurchaseStatus;
import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.common.viewmodels.ClosedCaptionsViewModel;
import co.cytero.common.viewmodels.ClosedCaptionsViewModel_MembersInjector;
import co.cytero.core.BaseActivity;
import co.cytero.core.BaseActivity_MembersInjector;
import co.cytero.core.analytics.AdAnalytics;
import co.cytero.core.analytics.AuthAnalytics;
import co.cytero.core.analytics.EpgAnalytics;
import co.cytero.core.analytics.EpgAnalyticsService;
import co.cytero.core.analytics.PlaybackAnalytics;
import co.cytero.core.analytics.PurchaseAnalytics;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.analytics.core.tracker.Tracker;
import co.cytero.core.api.model.AdsSource;
import co.cytero.core.api.model.MinAppVersion;
import co.cytero.core.api.model.Subscription;
import co.cytero.core.billing.Billing;
import co.cytero.core.billing.BillingConfigurationProvider;
import co.cytero.core.data.ApplicationInitializer;
import co.cytero.core.data.ConsumerProvider;
import co.cytero.core.data.MicrositeProvider;
import co.cytero.core.data.PermissionsProvider;
import co.cytero.core.data.auth.AnonymousUserIdProvider;
import co.cytero.core.data.auth.AuthService;
import co.cytero.core.data.auth.SessionManager;
import co.cytero.core.data.auth.SessionStorage;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.chat.ChatConfigProvider;
import co.cytero.core.data.chat.ChatMessagesEnabledProvider;
import co.cytero.core.data.chat.PrivateChatEnabledProvider;
import co.cytero.core.data.continuewatching.ContinueWatchingApiService;
import co.cytero.core.data.continuewatching.ContinueWatchingSource;
import co.cytero.core.data.continuewatching.RemoveFromContinueWatchingService;
import co.cytero.core.data.entity.ChannelId;
import co.cytero.core.data.entity.VideoId;
import co.cytero.core.data.epg.EpgApiService;
import co.cytero.core.data.epg.EpgConverter;
import co.cytero.core.data.epg.EpgHistory;
import co.cytero.core.data.epg.EpgSourceFactory;
import co.cytero.core.data.epg.TimelineProvider;
import co.cytero.core.data.moments.MomentsConfigProvider;
import co.cytero.core.data.moments.MomentsSource;
import co.cytero.core.data.network.CommonPipelines;
import co.cytero.core.data.network.api.AnalyticsApi;
import co.cytero.core.data.network.api.AuthApi;
import co.cytero.core.data.network.api.ChatBannedApi;
import co.cytero.core.data.network.api.MomentsApi;
import co.cytero.core.data.network.api.PlayUrlApi;
import co.cytero.core.data.network.api.SearchApi;
import co.cytero.core.data.network.api.WatchLaterApi;
import co.cytero.core.data.network.service.AnalyticsApiService;
import co.cytero.core.data.network.service.AuthApiService;
import co.cytero.core.data.network.service.ChatBannedApiService;
import co.cytero.core.data.network.service.MomentsApiService;
import co.cytero.core.data.network.service.PlayUrlApiService;
import co.cytero.core.data.network.service.SearchApiService;
import co.cytero.core.data.network.service.WatchLaterApiService;
import co.cytero.core.data.platform.DeviceIdProvider;
import co.cytero.core.data.platform.NetworkConnectionSource;
import co.cytero.core.data.platform.OrientationSource;
import co.cytero.core.data.platform.ScreenSizeProvider;
import co.cytero.core.data.platform.StringResources;
import co.cytero.core.data.platform.TimeDateFormatter;
import co.cytero.core.data.platform.TimeProvider;
import co.cytero.core.data.platform.TouchExplorationStateProvider;
import co.cytero.core.data.platform.UuidGenerator;
import co.cytero.core.data.playback.ads.AdsProvider;
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapper;
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage;
import co.cytero.core.data.playback.closedcaptions.SystemCaptionsSettingProvider;
import co.cytero.core.data.playback.data.ContentInfoProvider;
import co.cytero.core.data.playback.data.PlaybackActivityLifecycleHolder;
import co.cytero.core.data.playback.quality.GlobalQualitiesSource;
import co.cytero.core.data.playback.settings.AutoPlaySettingProvider;
import co.cytero.core.data.playback.settings.PlaybackBackgroundSettingsProvider;
import co.cytero.core.data.profile.UserIdSource;
import co.cytero.core.data.profile.UserNameSource;
import co.cytero.core.data.search.FiltersRepository;
import co.cytero.core.data.video.ContentSourceProvider;
import co.cytero.core.data.video.DownloadContentSourceProvider;
import co.cytero.core.data.video.LockIconEnabledService;
import co.cytero.core.data.video.LockIconEnabledSource;
import co.cytero.core.data.video.ShareUrlProvider;
import co.cytero.core.data.video.VideoAccessProvider;
import co.cytero.core.data.watchlater.WatchLaterSource;
import co.cytero.core.platform.permissions.PermissionGrantStateProvider;
import co.cytero.core.platform.permissions.PermissionsService;
import co.cytero.core.platform.permissions.internal.PermissionsViewModel;
import co.cytero.core.platform.permissions.requester.PermissionsRequester;
import co.cytero.core.platform.permissions.requester.PermissionsResultConsumer;
import co.cytero.core.platform.permissions.requester.SelfManagedCodesPermissionsRequester;
import co.cytero.core.ui.ProcessLifecycleHolder;
import co.cytero.di.modules.PermissionsModule_ProvidePermissionGrantStateProviderFactory;
import co.cytero.di.modules.PermissionsModule_ProvidePermissionsConsumerFactory;
import co.cytero.di.modules.PermissionsModule_ProvidePermissionsRequesterFactory;
import co.cytero.di.modules.PermissionsModule_ProvidePermissionsRequesterImplFactory;
import co.cytero.di.modules.PermissionsModule_ProvidePermissionsServiceFactory;
import co.cytero.di.modules.PermissionsModule_ProvidePermissionsViewModelFactoryFactory;
import co.cytero.di.modules.SeriesModule_ProvideEpisodesLocalDataSourceFactory;
import co.cytero.di.modules.SeriesModule_ProvideSeasonsLocalDataSourceFactory;
import co.cytero.di.modules.SeriesModule_ProvideSeriesApiFactory;
import co.cytero.di.modules.SeriesModule_ProvideSeriesRepositoryFactory;
import co.cytero.di.modules.app.AccessibilityModule_ProvideAccessibilityStateProviderFactory;
import co.cytero.di.modules.app.AdModule_ProvideAdsUrlPlaceholdersProcessorFactory;
import co.cytero.di.modules.app.AnalyticsModule_ProvideAdAnalyticsFactory;
import co.cytero.di.modules.app.AnalyticsModule_ProvideAnalyticsApiServiceFactory;
import co.cytero.di.modules.app.AnalyticsModule_ProvideAuthAnalyticsFactory;
import co.cytero.di.modules.app.AnalyticsModule_ProvideEpgAnalyticsFactory;
import co.cytero.di.modules.app.AnalyticsModule_ProvideEpgAnalyticsServiceFactory;
import co.cytero.di.modules.app.AnalyticsModule_ProvidePlaybackAnalyticsFactory;
import co.cytero.di.modules.app.AnalyticsModule_ProvidePurchaseAnalyticsFactory;
import co.cytero.di.modules.app.AnalyticsModule_ProvideScreenAnalyticsFactory;
import co.cytero.di.modules.app.AnalyticsModule_ProvideTrackerFactory;
import co.cytero.di.modules.app.AppModule_AdsFreeAccessProviderFactory;
import co.cytero.di.modules.app.AppModule_ChannelDataSourceFactory;
import co.cytero.di.modules.app.AppModule_ContextMenuDownloadManagerFactory;
import co.cytero.di.modules.app.AppModule_DownloadRepositoryFactory;
import co.cytero.di.modules.app.AppModule_ProvideAdsManagerFactory;
import co.cytero.di.modules.app.AppModule_ProvideAdsPrivacyServiceFactory;
import co.cytero.di.modules.app.AppModule_ProvideAppSetIdServiceFactory;
import co.cytero.di.modules.app.AppModule_ProvideApplicationInitializerFactory;
import co.cytero.di.modules.app.AppModule_ProvideApplicationSettingsFactory;
import co.cytero.di.modules.app.AppModule_ProvideArtworkUrlPlaceholderProcessorFactory;
import co.cytero.di.modules.app.AppModule_ProvideAudioManagerFactory;
import co.cytero.di.modules.app.AppModule_ProvideBillingFactory;
import co.cytero.di.modules.app.AppModule_ProvideBundleDelegateFactory;
import co.cytero.di.modules.app.AppModule_ProvideCacheFutureFactory;
import co.cytero.di.modules.app.AppModule_ProvideCacheRepositoryFactory;
import co.cytero.di.modules.app.AppModule_ProvideCategoriesLabFactory;
import co.cytero.di.modules.app.AppModule_ProvideChannelViewModelFactoryFactory;
import co.cytero.di.modules.app.AppModule_ProvideClosedCaptionsManagerFactory;
import co.cytero.di.modules.app.AppModule_ProvideConsumablePurchasesStorageFactory;
import co.cytero.di.modules.app.AppModule_ProvideConsumerProviderFactory;
import co.cytero.di.modules.app.AppModule_ProvideDataRepositoryFactory;
import co.cytero.di.modules.app.AppModule_ProvideDatabaseProviderFactory;
import co.cytero.di.modules.app.AppModule_ProvideDiscoverViewModelFactoryFactory;
import co.cytero.di.modules.app.AppModule_ProvideDownloadManagerFactory;
import co.cytero.di.modules.app.AppModule_ProvideDownloadServiceFactory;
import co.cytero.di.modules.app.AppModule_ProvideDownloadsNotifierFactory;
import co.cytero.di.modules.app.AppModule_ProvideEpgRepositoryFactory;
import co.cytero.di.modules.app.AppModule_ProvideHistoryProgressRepositoryFactory;
import co.cytero.di.modules.app.AppModule_ProvideLockIconEnabledServiceFactory;
import co.cytero.di.modules.app.AppModule_ProvideLockIconEnabledSourceFactory;
import co.cytero.di.modules.app.AppModule_ProvideLockIconServiceFactory;
import co.cytero.di.modules.app.AppModule_ProvideMicrositeProviderFactory;
import co.cytero.di.modules.app.AppModule_ProvideOrientationRepositoryFactory;
import co.cytero.di.modules.app.AppModule_ProvidePermissionProviderFactory;
import co.cytero.di.modules.app.AppModule_ProvidePowrDownloadManagerFactory;
import co.cytero.di.modules.app.AppModule_ProvidePrepareManagerFactory;
import co.cytero.di.modules.app.AppModule_ProvideProcessLifecycleHolderFactory;
import co.cytero.di.modules.app.AppModule_ProvidePurchaseServiceFactory;
import co.cytero.di.modules.app.AppModule_ProvidePurchaseStatusMapperFactory;
import co.cytero.di.modules.app.AppModule_ProvideRemoteConfigFactory;
import co.cytero.di.modules.app.AppModule_ProvideSchedulersSetFactory;
import co.cytero.di.modules.app.AppModule_ProvideScreenSizeProviderFactory;
import co.cytero.di.modules.app.AppModule_ProvideSubscriptionRepositoryFactory;
import co.cytero.di.modules.app.AppModule_ProvideUserIdSourceFactory;
import co.cytero.di.modules.app.AppModule_ProvideUserNameSourceFactory;
import co.cytero.di.modules.app.AppModule_ProvideVideoAccessProviderFactory;
import co.cytero.di.modules.app.AppModule_ProvideVideoApiServiceFactory;
import co.cytero.di.modules.app.AppModule_SubscriptionsDataSourceFactory;
import co.cytero.di.modules.app.AppModule_UpdateManagerFactory;
import co.cytero.di.modules.app.AppModule_UpdateStatusHolderFactory;
import co.cytero.di.modules.app.AuthModule_ProvideAnonymousUserIdProviderFactory;
import co.cytero.di.modules.app.AuthModule_ProvideAuthApiServiceFactory;
import co.cytero.di.modules.app.AuthModule_ProvideAuthInteractorPhoneFactory;
import co.cytero.di.modules.app.AuthModule_ProvideAuthInteractorTvFactory;
import co.cytero.di.modules.app.AuthModule_ProvideAuthServiceFactory;
import co.cytero.di.modules.app.AuthModule_ProvideSessionManagerFactory;
import co.cytero.di.modules.app.AuthModule_ProvideSessionStorageFactory;
import co.cytero.di.modules.app.AuthModule_ProvideSessionTypeSourceFactory;
import co.cytero.di.modules.app.AuthModule_ProvideUserIdProviderFactory;
import co.cytero.di.modules.app.ChatModule_ProvideChatBannedApiServiceFactory;
import co.cytero.di.modules.app.ChatModule_ProvideChatConfigProviderFactory;
import co.cytero.di.modules.app.ChatModule_ProvideChatConnectionRepositoryFactory;
import co.cytero.di.modules.app.ChatModule_ProvideChatMessagesEnabledProviderFactory;
import co.cytero.di.modules.app.ChatModule_ProvidePrivateChatEnabledProviderFactory;
import co.cytero.di.modules.app.ContextMenuModule_ProvideMenuControllerFactory;
import co.cytero.di.modules.app.ContextMenuModule_ProvideMenuRouterFactory;
import co.cytero.di.modules.app.ContextMenuModule_ProvideRemoveFromContinueWatchingServiceFactory;
import co.cytero.di.modules.app.ContextMenuModule_ProvideTaskManagerFactory;
import co.cytero.di.modules.app.ContinueWatchingModule_ProvideContinueWatchingApiServiceFactory;
import co.cytero.di.modules.app.ContinueWatchingModule_ProvideContinueWatchingSourceFactory;
import co.cytero.di.modules.app.DbModule_ProvideDatabaseFactory;
import co.cytero.di.modules.app.DbModule_ProvideDownloadDaoFactory;
import co.cytero.di.modules.app.EpgModule_ProvideCastEnableStatusHolderFactory;
import co.cytero.di.modules.app.EpgModule_ProvideChannelsConverterFactory;
import co.cytero.di.modules.app.EpgModule_ProvideEpgApiServiceFactory;
import co.cytero.di.modules.app.EpgModule_ProvideEpgConverterFactory;
import co.cytero.di.modules.app.EpgModule_ProvideEpgHistoryFactory;
import co.cytero.di.modules.app.EpgModule_ProvideEpgSourceFactoryFactory;
import co.cytero.di.modules.app.EpgModule_ProvideTimelineProviderFactory;
import co.cytero.di.modules.app.MomentsModule_ProvideMomentConfigProviderFactory;
import co.cytero.di.modules.app.MomentsModule_ProvideMomentsApiServiceFactory;
import co.cytero.di.modules.app.MomentsModule_ProvideMomentsSourceFactoryFactory;
import co.cytero.di.modules.app.NetworkModule_ProvideCommonPipelinesFactory;
import co.cytero.di.modules.app.PlatformModule_ProvideDeviceIdProviderFactory;
import co.cytero.di.modules.app.PlatformModule_ProvideNetworkConnectionSourceFactory;
import co.cytero.di.modules.app.PlatformModule_ProvideTimeProviderFactory;
import co.cytero.di.modules.app.PlatformModule_ProvideUuidGeneratorFactory;
import co.cytero.di.modules.app.PlatformModule_ProvideVoiceInputEnabledProviderFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideActivityLifecycleHolderFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideAdsFreeRequestIntervalRepositoryFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideAdsProviderFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideAdsUrlBuilderFactoryFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideAutoPlaySettingProviderFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideBindableAdViewProvider2Factory;
import co.cytero.di.modules.app.PlaybackModule_ProvideCaptionLanguageSettingStorageFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideCastComponentFactoryFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvidePlaybackBackgroundSettingsProviderFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideQualitiesProviderFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideShareUrlProviderFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideSystemCaptionSettingProviderFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideVideoInfoProviderFactory;
import co.cytero.di.modules.app.PlaybackModule_ProvideVideoQueueManagerFactory;
import co.cytero.di.modules.app.PlaybackModule_ProviderPlayUrlPlaceholderProcessorFactory;
import co.cytero.di.modules.app.PrivacyModule_ProvideDidomiInitializerFactory;
import co.cytero.di.modules.app.PrivacyModule_ProvideDidomiPrivacyProviderFactory;
import co.cytero.di.modules.app.PrivacyModule_ProvideKetchPrivacyProviderFactory;
import co.cytero.di.modules.app.PrivacyModule_ProvideKetchProviderFactory;
import co.cytero.di.modules.app.PrivacyModule_ProvideKetchStorageFactory;
import co.cytero.di.modules.app.PrivacyModule_ProvideResolvingPrivacyProviderFactory;
import co.cytero.di.modules.app.SearchModule_ProvideFiltersRepositoryFactory;
import co.cytero.di.modules.app.SearchModule_ProvideSearchApiServiceFactory;
import co.cytero.di.modules.app.WatchLaterModule_ProvideApiServiceFactory;
import co.cytero.di.modules.app.WatchLaterModule_ProvideWatchLaterProcessorFactory;
import co.cytero.di.modules.app.WatchLaterModule_ProvideWatchLaterSourceFactory;
import co.cytero.di.modules.app.networking.RetrofitModule_ProvideCallAdapterFactoryFactory;
import co.cytero.di.modules.app.networking.RetrofitModule_ProvideConverterFactoryFactory;
import co.cytero.di.modules.app.networking.RetrofitModule_ProvideRetrofitFactory;
import co.cytero.di.modules.app.networking.api.ApiModule_ProvideAnalyticsApiFactory;
import co.cytero.di.modules.app.networking.api.ApiModule_ProvideAuthApiFactory;
import co.cytero.di.modules.app.networking.api.ApiModule_ProvideChatApiFactory;
import co.cytero.di.modules.app.networking.api.ApiModule_ProvideChatBannedApiFactory;
import co.cytero.di.modules.app.networking.api.ApiModule_ProvideMomentsApiFactory;
import co.cytero.di.modules.app.networking.api.ApiModule_ProvidePlayUrlApiFactory;
import co.cytero.di.modules.app.networking.api.ApiModule_ProvideSearchApiFactory;
import co.cytero.di.modules.app.networking.api.ApiModule_ProvideCyteroApiFactory;
import co.cytero.di.modules.app.networking.api.ApiModule_ProvideWatchLaterApiFactory;
import co.cytero.di.modules.app.networking.http.HttpModule_ProvideOkHttpClientFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvideAdsConfigDeserializerFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvideAdsSourceDeserializerFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvideLeftMenuDeserializerFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvideLeftMenuItemDeserializerFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvideMinAppVersionDeserializerFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvidePlayListItemDeserializerFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvidePurchasedSubscriptionDeserializerFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvidePurchasedSubscriptionsArrayDeserializerFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvideSeriesVideoItemDeserializerFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvideSubscriptionDeserializerFactory;
import co.cytero.di.modules.app.networking.json.DeserializersModule_ProvideVideoSourceDeserializerFactory;
import co.cytero.di.modules.app.networking.json.GsonModule_ProvideGsonFactory;
import co.cytero.di.modules.app.platform.ResourcesModule_ProvideOrientationSourceFactory;
import co.cytero.di.modules.app.platform.ResourcesModule_ProvideStringResourcesFactory;
import co.cytero.di.modules.app.platform.ResourcesModule_ProvideTimeDateFormatterFactory;
import co.cytero.di.modules.app.screen.MovieDetailsScreenComponent;
import co.cytero.di.modules.app.screen.MovieDetailsScreenModule;
import co.cytero.di.modules.app.screen.MovieDetailsScreenModule_ProvideMovieRepositoryFactory;
import co.cytero.di.modules.app.screen.MovieDetailsScreenModule_ProvideViewModelFactory;
import co.cytero.di.modules.app.screen.SeriesDetailsScreenComponent;
import co.cytero.di.modules.app.screen.SeriesDetailsScreenModule;
import co.cytero.di.modules.app.screen.SeriesDetailsScreenModule_ProvideSeriesRepositoryFactory;
import co.cytero.di.modules.app.screen.SeriesDetailsScreenModule_ProvideViewModelFactory;
import co.cytero.di.modules.liveschedule.LiveScheduleModule_ProvideLiveScheduleDataSourceFactory;
import co.cytero.di.modules.paywall.PayWallDependenciesModule_ProvideFunnelServiceFactory;
import co.cytero.di.modules.paywall.PayWallDependenciesModule_ProvideSubscriptionApiFactory;
import co.cytero.di.modules.paywall.PayWallSubscriptionMappersModule_ProvideSubscriptionMapperFactory;
import co.cytero.di.modules.paywall.PayWallSubscriptionMappersModule_ProvideSubscriptionsMapperFactory;
import co.cytero.extenstions.rx2.GlobalDisposable;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.core.data.platform.VoiceInputEnabledProvider;
import co.cytero.tvapp.domain.auth.AuthInteractorTv;
import co.cytero.tvapp.domain.bundle.BundleDelegate;
import co.cytero.tvapp.ui.MainFragment;
import co.cytero.tvapp.ui.MainFragment_MembersInjector;
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment;
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment_MembersInjector;
import co.cytero.tvapp.ui.VideoExampleActivity;
import co.cytero.tvapp.ui.VideoExampleActivity_MembersInjector;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment_MembersInjector;
import co.cytero.tvapp.ui.settings.SettingsFragment;
import co.cytero.tvapp.ui.settings.SettingsFragment_MembersInjector;
import co.cytero.tvapp.ui.viewmodel.epg.ChannelsViewDataConverter;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.MainActivity_MembersInjector;
import co.cytero.videoapp.SplashActivity;
import co.cytero.videoapp.SplashActivity_MembersInjector;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.CyteroApplication_MembersInjector;
import co.cytero.videoapp.WelcomeActivity;
import co.cytero.videoapp.WelcomeActivity_MembersInjector;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.ads.url.AdsUrlBuilderFactory;
import co.cytero.videoapp.api.CyteroApi;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.DataProvider_MembersInjector;
import co.cytero.videoapp.domain.auth.AuthInteractorPhone;
import co.cytero.videoapp.paywall.expose.dependencies.network.ExternalSubscriptionApi;
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto;
import co.cytero.videoapp.paywall.expose.dependencies.services.ExternalFunnelProvider;
import co.cytero.videoapp.paywall.presentation.viewmodel.PayWallViewModel;
import co.cytero.videoapp.playback.CastConfigurationProvider;
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.repositories.IOrientationRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.services.purchase.ConsumablePurchasesStorage;
import co.cytero.videoapp.services.purchase.PurchaseService;
import co.cytero.videoapp.ui.MainRouterMobileImpl;
import co.cytero.videoapp.ui.MainRouterMobileImpl_MembersInjector;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.EmailLoginFragment;
import co.cytero.videoapp.ui.fragment.EmailLoginFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.LandscapeActionBarFragment;
import co.cytero.videoapp.ui.fragment.LeftMenuFragment;
import co.cytero.videoapp.ui.fragment.LeftMenuFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment;
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment;
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment;
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.RequiredResetPasswordFragment;
import co.cytero.videoapp.ui.fragment.RequiredResetPasswordFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment;
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.SignUpFragment;
import co.cytero.videoapp.ui.fragment.SignUpFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.actionBar.CastButtonStatusHolder;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelViewModelFactory;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.discover.DiscoverModel;
import co.cytero.videoapp.ui.fragment.discover.DiscoverModel_MembersInjector;
import co.cytero.videoapp.ui.fragment.discover.DiscoverViewModelFactory;
import co.cytero.videoapp.ui.fragment.epg.EpgFragment;
import co.cytero.videoapp.ui.fragment.epg.EpgFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.epg.EpgPresenter;
import co.cytero.videoapp.ui.fragment.epg.EpgStateHandler;
import co.cytero.videoapp.ui.fragment.epg.EpgStateHandler_MembersInjector;
import co.cytero.videoapp.ui.fragment.myLibrary.MyLibraryFragment;
import co.cytero.videoapp.ui.fragment.quality.QualityDialogFragment;
import co.cytero.videoapp.ui.fragment.quality.QualityDialogFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoPresenter;
import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoPresenter_MembersInjector;
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactivePresenter;
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactivePresenter_MembersInjector;
import co.cytero.videoapp.ui.parental.gate.ParentalGateFragment;
import co.cytero.videoapp.ui.parental.gate.ParentalGateFragment_MembersInjector;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsFragment;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsFragment_MembersInjector;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsPresenter;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsPresenter_MembersInjector;
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailFragment;
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailFragment_MembersInjector;
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailPresenter;
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailPresenter_MembersInjector;
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordFragment;
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordFragment_MembersInjector;
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordPresenter;
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordPresenter_MembersInjector;
import co.cytero.videoapp.ui.userinfo.view.UserInfoFragment;
import co.cytero.videoapp.ui.userinfo.view.UserInfoFragment_MembersInjector;
import co.cytero.videoapp.ui.userinfo.view.UserInfoPresenter;
import co.cytero.videoapp.ui.userinfo.view.UserInfoPresenter_MembersInjector;
import co.cytero.videoapp.ui.util.DataViewModel;
import co.cytero.videoapp.ui.util.DataViewModel_MembersInjector;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.MenuController;
import co.cytero.videoapp.ui.viewmodel.playback.settings.watchlater.WatchLaterProcessor;
import co.cytero.videoapp.ui.viewmodel.worker.TaskScheduler;
import co.cytero.videoapp.util.AppLoader;
import co.cytero.videoapp.util.AppLoader_MembersInjector;
import co.cytero.videoapp.util.ApplicationSettings;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.pelrotec.common.ads.AdsPrivacyService;
import com.pelrotec.common.ads.UserIdProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.List;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

import tv.powr.adsFree.data.AdsFreeAccessProvider;
import tv.powr.banner.admob.AdMobSdk_Factory;
import tv.powr.banner.admob.AdmobBannerController;
import tv.powr.banner.api.AdsSdk;
import tv.powr.chat.data.api.LiveChatApi;
import tv.powr.chat.data.source.ChatRegistrationRepository;
import tv.powr.common.AppSetIdService;
import tv.powr.contentDetails.movieDetails.data.MovieDetailsRepository;
import tv.powr.contentDetails.movieDetails.ui.viewModel.MovieDetailsViewModel;
import tv.powr.contentDetails.seriesDetails.data.SeriesDetailsRepository;
import tv.powr.contentDetails.seriesDetails.ui.viewModel.SeriesDetailsViewModel;
import tv.powr.contextMenu.DownloadConfirmationDialogFragment;
import tv.powr.contextMenu.DownloadConfirmationDialogFragment_MembersInjector;
import tv.powr.contextMenu.DownloadsActionBottomSheetDialogFragment;
import tv.powr.contextMenu.DownloadsActionBottomSheetDialogFragment_MembersInjector;
import tv.powr.core.data.db.AppDatabase;
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor;
import tv.powr.core.di.modules.app.DeviceModule_ProvideBillingConfigurationProviderFactory;
import tv.powr.core.di.modules.app.DeviceModule_ProvideCastConfigurationProviderFactory;
import tv.powr.core.di.modules.app.DeviceModule_ProvideContentSourceProviderFactory;
import tv.powr.core.di.modules.app.DeviceModule_ProvideDownloadContentSourceProviderFactory;
import tv.powr.core.di.modules.notification.NotificationModule_ProvideNotificationTopicsSubscriberFactory;
import tv.powr.discover.data.ChannelDataSource;
import tv.powr.downloads.PowrDownloadManager;
import tv.powr.downloads.data.DownloadDao;
import tv.powr.downloads.data.repository.DownloadRepository;
import tv.powr.downloads.data.service.PowrDownloadService;
import tv.powr.downloads.data.service.PowrDownloadService_MembersInjector;
import tv.powr.downloads.domail.DownloadService;
import tv.powr.downloads.domail.notifier.DownloadsResultNotifier;
import tv.powr.downloads.ui.contextMenu.ContextMenuDownloadManager;
import tv.powr.forceUpdate.status.UpdateManager;
import tv.powr.forceUpdate.status.UpdateStatusHolder;
import tv.powr.liveschedule.domain.source.LiveScheduleDataSource;
import tv.powr.notifications.NotificationTopicsSubscriber;
import tv.powr.playback.queue.VideoQueueManager;
import tv.powr.privacy.PrivacyProvider;
import tv.powr.privacy.didomi.DidomiProvider;
import tv.powr.privacy.ketch.KetchMarketModule_ProvideTvConfigMapperFactory;
import tv.powr.privacy.ketch.KetchModule_ProvideKetchConsentServiceFactory;
import tv.powr.privacy.ketch.KetchModule_ProvideMobileConfigMapperFactory;
import tv.powr.privacy.ketch.KetchModule_ProvideRepositoryFactory;
import tv.powr.privacy.ketch.KetchScreenModule_ProvideTvViewModelFactoryFactory;
import tv.powr.privacy.ketch.KetchSubComponent;
import tv.powr.privacy.ketch.data.KetchStorage;
import tv.powr.privacy.ketch.domain.KetchConsentService;
import tv.powr.privacy.ketch.domain.KetchProvider;
import tv.powr.privacy.ketch.domain.KetchRepository;
import tv.powr.privacy.ketch.ui.mobile.KetchFragment;
import tv.powr.privacy.ketch.ui.mobile.KetchFragment_MembersInjector;
import tv.powr.privacy.ketch.ui.tv.KetchViewModel;
import tv.powr.series.api.SeriesApi;
import tv.powr.series.api.sources.EpisodesLocalDataSource;
import tv.powr.series.api.sources.SeasonsLocalDataSource;
import tv.powr.series.domain.SeriesRepository;
import tv.powr.subscription.data.AdsFreeRequestIntervalRepository;
import tv.powr.subscription.ui.data.SubscriptionsDataSource;
import tv.powr.videoplayer.impl.cast.factory.CastContextProvider;

/**
 * Implements AppComponent. Every cached object lives in a field of one component instance, so a
 * second Factory.create call starts a separate graph instead of reusing the first one's objects.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * The GlobalDisposable given to the factory, kept as a plain field. provideAppDisposable and the
   * downloads bottom sheet injection hand it out directly, and they hold the same object that
   * disposablesProvider wraps.
   */
  private final GlobalDisposable disposables;

  /**
   * The Context given to the factory. appContext returns it and epgApiService() passes it on
   * directly, while every factory wired in initialize reaches the same object through
   * contextProvider.
   */
  private final Context context;

  /**
   * Cached HTTP client. It feeds Retrofit and the APIs that are built straight from the client
   * rather than through Retrofit: analytics, search, chat and moments. All of them therefore share
   * one client instance per component.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  /**
   * Wraps the Context so factories can take it as a Provider. It is assigned inside the argument
   * list of the first statement in initialize, which makes it ready before any other factory reads
   * it.
   */
  private Provider<Context> contextProvider;

  /**
   * Bare deserializer factory that reads contextProvider, as the AdsSource and MinAppVersion ones
   * below do. Its only reader is the cached Gson, so it runs once, when Gson is first built.
   */
  private Provider<JsonDeserializer<Subscription>> provideSubscriptionDeserializerProvider;

  private Provider<JsonDeserializer<AdsSource>> provideAdsSourceDeserializerProvider;

  private Provider<JsonDeserializer<MinAppVersion>> provideMinAppVersionDeserializerProvider;

  /**
   * Cached Gson built from eleven JSON deserializers. Both the Retrofit converter factory and
   * AuthApiService take this same instance, so they decode with the same registered adapters.
   */
  private Provider<Gson> provideGsonProvider;

  /**
   * Bare factory, but its only reader is the cached Retrofit. It is therefore built once per
   * component, when Retrofit is first requested.
   */
  private Provider<Converter.Factory> provideConverterFactoryProvider;

  private Provider<CallAdapter.Factory> provideCallAdapterFactoryProvider;

  /**
   * Cached Retrofit, returned by both provideRetrofit and retrofit. It also builds CyteroApi,
   * AuthApi, WatchLaterApi, PlayUrlApi and ChatBannedApi, the continue-watching API service and
   * the Ketch repository.
   */
  private Provider<Retrofit> provideRetrofitProvider;

  /**
   * Cached CyteroApi. The subscription, data, history-progress, EPG and series objects read it,
   * and epgApiService() reads it on every call.
   */
  private Provider<CyteroApi> provideCyteroApiProvider;

  /**
   * Cached with no inputs. The data, subscription, series, video-info, queue, lock-icon and
   * prepare objects receive this same instance, as do most injected screens, so what one of them
   * stores is visible to the others.
   */
  private Provider<ICacheRepository> provideCacheRepositoryProvider;

  private Provider<NetworkConnectionSource> provideNetworkConnectionSourceProvider;

  /**
   * Wraps the same object as the disposables field, for factories that take a Provider. Billing,
   * Tracker, AuthService, the watch-later pieces, the download repository and several others
   * receive it.
   */
  private Provider<GlobalDisposable> disposablesProvider;

  /**
   * Cached Billing, built from the context, the network connection source and the disposables. The
   * subscription and purchase services use it, and both SettingsFragment variants receive it
   * directly.
   */
  private Provider<Billing> provideBillingProvider;

  private Provider<StringResources> provideStringResourcesProvider;

  /**
   * Cached subscription repository. Its first get also builds CyteroApi, the cache repository,
   * Billing and the string resources, because all four are constructor inputs.
   */
  private Provider<ISubscriptionRepository> provideSubscriptionRepositoryProvider;

  /**
   * Cached with no inputs. CommonPipelines, the timeline provider, the user id provider, the
   * series repository and many injected screens take this one scheduler set.
   */
  private Provider<SchedulersSet> provideSchedulersSetProvider;

  /**
   * Cached with no inputs. The initializer, the Ketch provider, the resolving privacy provider and
   * the private-chat flag read it, and four injected classes also take it directly.
   */
  private Provider<IRemoteConfig> provideRemoteConfigProvider;

  private Provider<SessionStorage> provideSessionStorageProvider;

  /**
   * Cached session manager built on the session storage. Session type, AuthService, the user id
   * provider and the chat config all take this same instance, so they see the same session state.
   */
  private Provider<SessionManager> provideSessionManagerProvider;

  private Provider<AnonymousUserIdProvider> provideAnonymousUserIdProvider;

  /**
   * Cached pipelines derived from the scheduler set. Most API services wrap their calls with it,
   * and three accessors return it.
   */
  private Provider<CommonPipelines> provideCommonPipelinesProvider;

  private Provider<AuthApi> provideAuthApiProvider;

  /**
   * Cached AuthApiService that combines the pipelines, AuthApi and the shared Gson. It is one of
   * the eight inputs of AuthService.
   */
  private Provider<AuthApiService> provideAuthApiServiceProvider;

  private Provider<DeviceIdProvider> provideDeviceIdProvider;

  /**
   * Cached with no inputs. The analytics, auth, watch-later, play-URL, EPG, search, chat-banned,
   * chat-connection, continue-watching and notification-topics objects all read this single
   * instance.
   */
  private Provider<MicrositeProvider> provideMicrositeProvider;

  private Provider<AnalyticsApi> provideAnalyticsApiProvider;

  private Provider<AnalyticsApiService> provideAnalyticsApiServiceProvider;

  /**
   * Cached tracker behind all six analytics objects wired here: auth, purchase, playback, ad, EPG
   * and screen. Every event therefore flows through one AnalyticsApiService.
   */
  private Provider<Tracker> provideTrackerProvider;

  private Provider<AuthAnalytics> provideAuthAnalyticsProvider;

  private Provider<ApplicationSettings> provideApplicationSettingsProvider;

  /**
   * Cached AuthService with eight inputs. AuthInteractorTv, AuthInteractorPhone and the
   * ApplicationInitializer all wrap or use this one instance.
   */
  private Provider<AuthService> provideAuthServiceProvider;

  private Provider<WatchLaterApi> provideWatchLaterApiProvider;

  /**
   * Despite its generic name, this field holds the WatchLaterApiService built from WatchLaterApi,
   * the pipelines and the microsite provider.
   */
  private Provider<WatchLaterApiService> provideApiServiceProvider;

  /**
   * Cached session type source derived from the session manager. It is read by the watch-later,
   * continue-watching, download-service, chat and menu-router objects and by several fragments.
   */
  private Provider<SessionTypeSource> provideSessionTypeSourceProvider;

  private Provider<WatchLaterSource> provideWatchLaterSourceProvider;

  private Provider<IHistoryProgressRepository> provideHistoryProgressRepositoryProvider;

  /**
   * Bare factory. Its only reader is the continue-watching source, whose only reader is the cached
   * data repository, so both are built once, when the data repository is first built.
   */
  private Provider<ContinueWatchingApiService> provideContinueWatchingApiServiceProvider;

  private Provider<ContinueWatchingSource> provideContinueWatchingSourceProvider;

  /**
   * SingleCheck caches the result without locking. Threads that race on the first get may each
   * build and keep their own instance, and later callers receive whichever one was stored last.
   */
  private Provider<AdsPrivacyService> provideAdsPrivacyServiceProvider;

  /**
   * Cached data repository built from CyteroApi, the cache repository, the watch-later and
   * continue-watching sources, the ads privacy service and the app settings. Many later objects
   * and screens depend on it.
   */
  private Provider<IDataRepository> provideDataRepositoryProvider;

  /**
   * Cached ConsumerProvider derived from the data repository. The first get of this provider
   * therefore builds the data repository and everything beneath it.
   */
  private Provider<ConsumerProvider> provideConsumerProvider;

  private Provider<NotificationTopicsSubscriber> provideNotificationTopicsSubscriberProvider;

  /**
   * Typed DidomiProvider but filled from the initializer factory. The same instance goes to the
   * ApplicationInitializer, the Didomi privacy provider, the resolving privacy provider,
   * SplashActivity and provideDidomiProvider.
   */
  private Provider<DidomiProvider> provideDidomiInitializerProvider;

  private Provider<LockIconEnabledService> provideLockIconEnabledServiceProvider;

  /**
   * Cached ApplicationInitializer. Its first get pulls in auth, data, subscription, notification,
   * privacy and lock-icon setup, because all of them are constructor inputs.
   */
  private Provider<ApplicationInitializer> provideApplicationInitializerProvider;

  private Provider<AuthInteractorTv> provideAuthInteractorTvProvider;

  private Provider<ConsumablePurchasesStorage> provideConsumablePurchasesStorageProvider;

  private Provider<PurchaseAnalytics> providePurchaseAnalyticsProvider;

  private Provider<PurchaseService> providePurchaseServiceProvider;

  private Provider<PlayUrlApi> providePlayUrlApiProvider;

  /**
   * Holds the PlayUrlApiService; the name differs from the type. The content source provider is
   * its only reader.
   */
  private Provider<PlayUrlApiService> provideVideoApiServiceProvider;

  /**
   * SingleCheck, so it caches without locking, and racing first calls may each build one. It is
   * built from the session manager, the ads privacy service, the app settings and the schedulers.
   */
  private Provider<UserIdProvider> provideUserIdProvider;

  /**
   * Bare factory that builds the play-URL placeholder processor. Its only reader is the cached
   * content source, which gets one instance; urlPlaceholdersProcessor() builds further ones of its
   * own.
   */
  private Provider<UrlPlaceholdersProcessor> providerPlayUrlPlaceholderProcessorProvider;

  /**
   * One of three PrivacyProvider fields; only the field name tells them apart. This Didomi-backed
   * one is bare and is read only by the resolving provider.
   */
  private Provider<PrivacyProvider> provideDidomiPrivacyProvider;

  private Provider<KetchStorage> provideKetchStorageProvider;

  private Provider<KetchProvider> provideKetchProvider;

  /**
   * The Ketch-backed PrivacyProvider. It is bare, combines the Ketch storage and the Ketch
   * provider, and is read only by the resolving provider.
   */
  private Provider<PrivacyProvider> provideKetchPrivacyProvider;

  /**
   * Bare resolver over the remote config, the Didomi initializer and both privacy providers. The
   * content source, the ads provider and the ads manager each get their own resolver when they are
   * first built.
   */
  private Provider<PrivacyProvider> provideResolvingPrivacyProvider;

  /**
   * Cached content source built from six inputs. The video access provider, the download manager,
   * the download content source and the prepare manager all read this one instance.
   */
  private Provider<ContentSourceProvider> provideContentSourceProvider;

  private Provider<VideoAccessProvider> provideVideoAccessProvider;

  private Provider<SubscriptionsDataSource> subscriptionsDataSourceProvider;

  private Provider<WatchLaterProcessor> provideWatchLaterProcessorProvider;

  private Provider<DownloadsResultNotifier> provideDownloadsNotifierProvider;

  /**
   * The media3 DatabaseProvider behind the media Cache and DownloadManager. It is a different
   * object from provideDatabaseProvider2, which holds the app's AppDatabase.
   */
  private Provider<DatabaseProvider> provideDatabaseProvider;

  /**
   * Cached media3 Cache built on provideDatabaseProvider. DownloadManager and provideCache callers
   * receive this same instance.
   */
  private Provider<Cache> provideCacheFutureProvider;

  /**
   * Cached media3 DownloadManager. PowrDownloadManager, PowrDownloadService and
   * provideDownloadManager all share it.
   */
  private Provider<DownloadManager> provideDownloadManagerProvider;

  /**
   * The app's AppDatabase, source of DownloadDao. The numeric suffix only keeps it apart from the
   * media3 database provider field above.
   */
  private Provider<AppDatabase> provideDatabaseProvider2;

  private Provider<DownloadDao> provideDownloadDaoProvider;

  private Provider<PowrDownloadManager> providePowrDownloadManagerProvider;

  /**
   * Cached download repository. The context-menu download manager, DownloadService, the download
   * content source, the channel data source and four fragments share it.
   */
  private Provider<DownloadRepository> downloadRepositoryProvider;

  private Provider<ContextMenuDownloadManager> contextMenuDownloadManagerProvider;

  private Provider<CaptionsSettingStorage> provideCaptionLanguageSettingStorageProvider;

  private Provider<SystemCaptionsSettingProvider> provideSystemCaptionSettingProvider;

  /**
   * Cached with no inputs. provideGlobalQualitiesSource, provideQualitiesProvider and
   * QualityDialogFragment all return or receive this one instance.
   */
  private Provider<GlobalQualitiesSource> provideQualitiesProvider;

  private Provider<DownloadService> provideDownloadServiceProvider;

  private Provider<PlaybackAnalytics> providePlaybackAnalyticsProvider;

  private Provider<AdAnalytics> provideAdAnalyticsProvider;

  private Provider<TimeProvider> provideTimeProvider;

  private Provider<TimeDateFormatter> provideTimeDateFormatterProvider;

  private Provider<EpgAnalytics> provideEpgAnalyticsProvider;

  private Provider<EpgAnalyticsService> provideEpgAnalyticsServiceProvider;

  private Provider<BundleDelegate> provideBundleDelegateProvider;

  /**
   * Bare EpgApiService factory whose only reader is the cached EpgHistory. It is separate from
   * epgApiService(), which builds its own service for each EpgSourceFactory.
   */
  private Provider<EpgApiService> provideEpgApiServiceProvider;

  private Provider<EpgHistory> provideEpgHistoryProvider;

  /**
   * Cached AdsSdk. CyteroApplication's injection and provideAdsSdk both receive this instance.
   */
  private Provider<AdsSdk> provideAdsSdkProvider;

  private Provider<EpgRepository> provideEpgRepositoryProvider;

  private Provider<CastConfigurationProvider> provideCastConfigurationProvider;

  /**
   * Cached holder built from the cast configuration provider. It is returned by both
   * provideCastStatusHolder and provideCastButtonStatusHolder.
   */
  private Provider<CastButtonStatusHolder> provideCastEnableStatusHolderProvider;

  private Provider<UserNameSource> provideUserNameSourceProvider;

  private Provider<ShareUrlProvider> provideShareUrlProvider;

  private Provider<UuidGenerator> provideUuidGeneratorProvider;

  private Provider<PrivateChatEnabledProvider> providePrivateChatEnabledProvider;

  private Provider<SearchApi> provideSearchApiProvider;

  private Provider<SearchApiService> provideSearchApiServiceProvider;

  private Provider<FiltersRepository> provideFiltersRepositoryProvider;

  private Provider<LockIconEnabledSource> provideLockIconEnabledSourceProvider;

  private Provider<VoiceInputEnabledProvider> provideVoiceInputEnabledProvider;

  /**
   * Holds the TaskScheduler; the name differs from the type. The remove-from-continue-watching
   * service and both MainActivity variants share it.
   */
  private Provider<TaskScheduler> provideTaskManagerProvider;

  private Provider<RemoveFromContinueWatchingService> provideRemoveFromContinueWatchingServiceProvider;

  /**
   * Cached MenuRouter with twelve inputs. provideMenuRouter, menuRouter, the MenuController and
   * six screens receive this one instance.
   */
  private Provider<MenuRouter> provideMenuRouterProvider;

  private Provider<MenuController> provideMenuControllerProvider;

  private Provider<LiveScheduleDataSource> provideLiveScheduleDataSourceProvider;

  /**
   * SingleCheck with no inputs, so it caches without locking. MainActivity, LeftMenuFragment,
   * SplashActivity and LiveEventInactivePresenter receive it.
   */
  private Provider<BillingConfigurationProvider> provideBillingConfigurationProvider;

  private Provider<ScreenAnalytics> provideScreenAnalyticsProvider;

  private Provider<UserIdSource> provideUserIdSourceProvider;

  private Provider<TouchExplorationStateProvider> provideAccessibilityStateProvider;

  private Provider<AdsUrlBuilderFactory> provideAdsUrlBuilderFactoryProvider;

  private Provider<ScreenSizeProvider> provideScreenSizeProvider;

  /**
   * Bare processor for ads URLs, separate from the play-URL one. The ads provider and the ads
   * manager each hold the instance built when they were first built.
   */
  private Provider<UrlPlaceholdersProcessor> provideAdsUrlPlaceholdersProcessorProvider;

  private Provider<AdsProvider> provideAdsProvider;

  private Provider<AutoPlaySettingProvider> provideAutoPlaySettingProvider;

  private Provider<PlaybackActivityLifecycleHolder> provideActivityLifecycleHolderProvider;

  private Provider<ProcessLifecycleHolder> provideProcessLifecycleHolderProvider;

  private Provider<PlaybackBackgroundSettingsProvider> providePlaybackBackgroundSettingsProvider;

  private Provider<BindableAdViewProviderWrapper> provideBindableAdViewProvider2Provider;

  private Provider<ContentInfoProvider> provideVideoInfoProvider;

  private Provider<CastContextProvider> provideCastComponentFactoryProvider;

  private Provider<OrientationSource> provideOrientationSourceProvider;

  private Provider<DownloadContentSourceProvider> provideDownloadContentSourceProvider;

  private Provider<SeriesApi> provideSeriesApiProvider;

  private Provider<EpisodesLocalDataSource> provideEpisodesLocalDataSourceProvider;

  private Provider<SeasonsLocalDataSource> provideSeasonsLocalDataSourceProvider;

  private Provider<SeriesRepository> provideSeriesRepositoryProvider;

  private Provider<VideoQueueManager> provideVideoQueueManagerProvider;

  private Provider<AdsFreeRequestIntervalRepository> provideAdsFreeRequestIntervalRepositoryProvider;

  /**
   * Cached AdsFreeAccessProvider derived only from the subscription repository.
   */
  private Provider<AdsFreeAccessProvider> adsFreeAccessProvider;

  /**
   * Cached Ketch repository built from the shared Retrofit. Its readers are the Ketch consent
   * service provider and ketchService().
   */
  private Provider<KetchRepository> provideRepositoryProvider;

  private Provider<AppSetIdService> provideAppSetIdServiceProvider;

  private Provider<AudioManager> provideAudioManagerProvider;

  /**
   * Cached ads manager. CategoriesLab, both playback managers and the two example screens use this
   * same instance.
   */
  private Provider<IAdsManager> provideAdsManagerProvider;

  private Provider<CategoriesLab> provideCategoriesLabProvider;

  private Provider<UpdateStatusHolder> updateStatusHolderProvider;

  private Provider<UpdateManager> updateManagerProvider;

  private Provider<IOrientationRepository> provideOrientationRepositoryProvider;

  private Provider<AuthInteractorPhone> provideAuthInteractorPhoneProvider;

  private Provider<ChannelDataSource> channelDataSourceProvider;

  private Provider<ILockIconService> provideLockIconServiceProvider;

  private Provider<PrepareManager> providePrepareManagerProvider;

  private Provider<PermissionsProvider> providePermissionProvider;

  private Provider<PermissionsRequester> providePermissionsRequesterProvider;

  /**
   * Cached requester implementation. The PermissionsRequester and PermissionsResultConsumer
   * providers are both derived from this one object, so they share its state.
   */
  private Provider<SelfManagedCodesPermissionsRequester> providePermissionsRequesterImplProvider;

  private Provider<PermissionsResultConsumer> providePermissionsConsumerProvider;

  private Provider<PermissionGrantStateProvider> providePermissionGrantStateProvider;

  private Provider<PermissionsService> providePermissionsServiceProvider;

  private Provider<ClosedCaptionsManager> provideClosedCaptionsManagerProvider;

  /**
   * Bare factory. The TV Ketch subcomponent's cached view-model factory is its only reader.
   * ketchService() does not use this field and builds its own service instead.
   */
  private Provider<KetchConsentService> provideKetchConsentServiceProvider;

  private Provider<LiveChatApi> provideChatApiProvider;

  private Provider<ChatRegistrationRepository> provideChatConnectionRepositoryProvider;

  private Provider<ChatConfigProvider> provideChatConfigProvider;

  private Provider<ChatMessagesEnabledProvider> provideChatMessagesEnabledProvider;

  private Provider<ChatBannedApiService> provideChatBannedApiServiceProvider;

  /**
   * Declared after the ChatBannedApiService field but assigned before it in initialize. Assignment
   * order is what matters, because the service's factory captures this field's value at the moment
   * it is created.
   */
  private Provider<ChatBannedApi> provideChatBannedApiProvider;

  /**
   * Stores the two inputs, then wires providers in two passes. initialize2 must run after
   * initialize because its factories capture fields that initialize assigns, such as
   * provideTrackerProvider, provideContentSourceProvider and downloadRepositoryProvider. A field
   * captured before assignment would be null and would fail on its first get. No dependency is
   * built here.
   */
  private DaggerAppComponent(Context contextParam, GlobalDisposable disposablesParam) {
    this.disposables = disposablesParam;
    this.context = contextParam;
    initialize(contextParam, disposablesParam);
    initialize2(contextParam, disposablesParam);

  }

  /**
   * Returns a new stateless Factory. The component is only built when that factory's create method
   * is called.
   */
  public static AppComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Builds a new element mapper and wraps it in the list mapper on every call. Nothing here caches
   * the pair, so each provideSubscriptionApi call receives its own.
   */
  private Mapper<List<Subscription>, List<SubscriptionDto>> mapperOfListOfSubscriptionAndListOfSubscriptionDto(
      ) {
    return PayWallSubscriptionMappersModule_ProvideSubscriptionsMapperFactory.provideSubscriptionsMapper(PayWallSubscriptionMappersModule_ProvideSubscriptionMapperFactory.provideSubscriptionMapper());
  }

  /**
   * Builds a new EpgApiService on each call, from the raw context field plus the cached CyteroApi,
   * microsite provider and pipelines. Its caller, the EpgSourceFactory path, therefore never
   * shares a service with EpgHistory.
   */
  private EpgApiService epgApiService() {
    return EpgModule_ProvideEpgApiServiceFactory.provideEpgApiService(context, provideCyteroApiProvider.get(), provideMicrositeProvider.get(), provideCommonPipelinesProvider.get());
  }

  /**
   * Builds a new TimelineProvider on each call, over the cached time provider and schedulers.
   */
  private TimelineProvider timelineProvider() {
    return EpgModule_ProvideTimelineProviderFactory.provideTimelineProvider(provideTimeProvider.get(), provideSchedulersSetProvider.get());
  }

  /**
   * Builds a new EpgConverter on each call, from the cached string resources.
   */
  private EpgConverter epgConverter() {
    return EpgModule_ProvideEpgConverterFactory.provideEpgConverter(provideStringResourcesProvider.get());
  }

  /**
   * Builds a new MomentsApi on each call, from the OkHttpClient rather than Retrofit.
   * provideMomentsApiService is its only caller.
   */
  private MomentsApi momentsApi() {
    return ApiModule_ProvideMomentsApiFactory.provideMomentsApi(provideOkHttpClientProvider.get());
  }

  /**
   * Each ChannelDetailsFragment injection receives a new factory. Every such factory holds the
   * same cached lock icon service.
   */
  private ChannelViewModelFactory channelViewModelFactory() {
    return AppModule_ProvideChannelViewModelFactoryFactory.provideChannelViewModelFactory(provideLockIconServiceProvider.get());
  }

  /**
   * Artwork flavor of UrlPlaceholdersProcessor, built anew per call from the app settings.
   * ChannelDetailsFragment receives this one; MainActivity receives the play-URL flavor instead.
   */
  private UrlPlaceholdersProcessor artworkUrlPlaceholdersUrlPlaceholdersProcessor() {
    return AppModule_ProvideArtworkUrlPlaceholderProcessorFactory.provideArtworkUrlPlaceholderProcessor(provideApplicationSettingsProvider.get());
  }

  /**
   * Each DiscoverFragment injection receives a new factory over the same cached lock icon service.
   */
  private DiscoverViewModelFactory discoverViewModelFactory() {
    return AppModule_ProvideDiscoverViewModelFactoryFactory.provideDiscoverViewModelFactory(provideLockIconServiceProvider.get());
  }

  /**
   * Built anew for each settings injection. Its requester and consumer both come from the one
   * cached SelfManagedCodesPermissionsRequester.
   */
  private PermissionsViewModel.Factory permissionsViewModelFactory() {
    return PermissionsModule_ProvidePermissionsViewModelFactoryFactory.providePermissionsViewModelFactory(providePermissionsRequesterProvider.get(), providePermissionsConsumerProvider.get(), provideSchedulersSetProvider.get());
  }

  /**
   * First wiring pass. Each create call captures the current value of the fields it names, so
   * every field must be assigned before its first use. contextProvider, provideGsonProvider and
   * provideRetrofitProvider meet that rule by being assigned inside the expressions that first
   * need them.
   */
  private void initialize(final Context contextParam, final GlobalDisposable disposablesParam) {
    // The client is cached by DoubleCheck, so the first get builds it under a lock, and every
    // later get, on any thread, returns that object.
    this.provideOkHttpClientProvider = DoubleCheck.provider(HttpModule_ProvideOkHttpClientFactory.create(contextProvider = InstanceFactory.create(contextParam)));
    // These three deserializers are the only ones that need contextProvider. They must be assigned
    // before the Gson line below, which captures them.
    this.provideSubscriptionDeserializerProvider = DeserializersModule_ProvideSubscriptionDeserializerFactory.create(contextProvider);
    this.provideAdsSourceDeserializerProvider = DeserializersModule_ProvideAdsSourceDeserializerFactory.create(contextProvider);
    this.provideMinAppVersionDeserializerProvider = DeserializersModule_ProvideMinAppVersionDeserializerFactory.create(contextProvider);
    // Gson takes its eleven deserializers in this fixed argument order. Eight are built with no
    // inputs and three come from the fields above. Because Gson is cached, each deserializer
    // factory is read once. provideGsonProvider is set here, so AuthApiService must be wired
    // further down.
    this.provideConverterFactoryProvider = RetrofitModule_ProvideConverterFactoryFactory.create(provideGsonProvider = DoubleCheck.provider(GsonModule_ProvideGsonFactory.create(provideSubscriptionDeserializerProvider, DeserializersModule_ProvideAdsConfigDeserializerFactory.create(), provideAdsSourceDeserializerProvider, DeserializersModule_ProvideVideoSourceDeserializerFactory.create(), DeserializersModule_ProvideLeftMenuDeserializerFactory.create(), DeserializersModule_ProvideLeftMenuItemDeserializerFactory.create(), DeserializersModule_ProvidePlayListItemDeserializerFactory.create(), DeserializersModule_ProvideSeriesVideoItemDeserializerFactory.create(), DeserializersModule_ProvidePurchasedSubscriptionDeserializerFactory.create(), DeserializersModule_ProvidePurchasedSubscriptionsArrayDeserializerFactory.create(), provideMinAppVersionDeserializerProvider)));
    // Cached adapter factory with no inputs. Retrofit is its only reader.
    this.provideCallAdapterFactoryProvider = DoubleCheck.provider(RetrofitModule_ProvideCallAdapterFactoryFactory.create());
    // Retrofit combines the client, the converter and the call adapter. Its provider is stored
    // inline so the AuthApi, WatchLaterApi, PlayUrlApi, continue-watching, chat-banned and Ketch
    // wiring further down can reuse it.
    this.provideCyteroApiProvider = DoubleCheck.provider(ApiModule_ProvideCyteroApiFactory.create(provideRetrofitProvider = DoubleCheck.provider(RetrofitModule_ProvideRetrofitFactory.create(provideOkHttpClientProvider, provideConverterFactoryProvider, provideCallAdapterFactoryProvider))));
    this.provideCacheRepositoryProvider = DoubleCheck.provider(AppModule_ProvideCacheRepositoryFactory.create());
    this.provideNetworkConnectionSourceProvider = DoubleCheck.provider(PlatformModule_ProvideNetworkConnectionSourceFactory.create(contextProvider));
    // The disposables are wrapped here, just before Billing, which is the first factory that needs
    // them. No statement above this one reads the wrapper.
    this.disposablesProvider = InstanceFactory.create(disposablesParam);
    // Billing needs the network connection source, so that source is wired on the line before.
    this.provideBillingProvider = DoubleCheck.provider(AppModule_ProvideBillingFactory.create(contextProvider, provideNetworkConnectionSourceProvider, disposablesProvider));
    this.provideStringResourcesProvider = DoubleCheck.provider(ResourcesModule_ProvideStringResourcesFactory.create(contextProvider));
    // The subscription repository is wired only after its four inputs: CyteroApi, cache, Billing
    // and string resources.
    this.provideSubscriptionRepositoryProvider = DoubleCheck.provider(AppModule_ProvideSubscriptionRepositoryFactory.create(provideCyteroApiProvider, provideCacheRepositoryProvider, provideBillingProvider, provideStringResourcesProvider));
    this.provideSchedulersSetProvider = DoubleCheck.provider(AppModule_ProvideSchedulersSetFactory.create());
    this.provideRemoteConfigProvider = DoubleCheck.provider(AppModule_ProvideRemoteConfigFactory.create());
    this.provideSessionStorageProvider = DoubleCheck.provider(AuthModule_ProvideSessionStorageFactory.create(contextProvider));
    // The session manager takes the storage provider above. The session type, auth, user id and
    // chat config wiring all depend on this field.
    this.provideSessionManagerProvider = DoubleCheck.provider(AuthModule_ProvideSessionManagerFactory.create(provideSessionStorageProvider));
    this.provideAnonymousUserIdProvider = DoubleCheck.provider(AuthModule_ProvideAnonymousUserIdProviderFactory.create(contextProvider));
    // CommonPipelines needs the scheduler set, which is why the schedulers are wired a few
    // statements earlier.
    this.provideCommonPipelinesProvider = DoubleCheck.provider(NetworkModule_ProvideCommonPipelinesFactory.create(provideSchedulersSetProvider));
    this.provideAuthApiProvider = DoubleCheck.provider(ApiModule_ProvideAuthApiFactory.create(provideRetrofitProvider));
    // Uses the shared Gson and the AuthApi from the line above. Both must already be set when this
    // factory captures them.
    this.provideAuthApiServiceProvider = DoubleCheck.provider(AuthModule_ProvideAuthApiServiceFactory.create(provideCommonPipelinesProvider, provideAuthApiProvider, provideGsonProvider));
    this.provideDeviceIdProvider = DoubleCheck.provider(PlatformModule_ProvideDeviceIdProviderFactory.create(contextProvider));
    this.provideMicrositeProvider = DoubleCheck.provider(AppModule_ProvideMicrositeProviderFactory.create());
    this.provideAnalyticsApiProvider = DoubleCheck.provider(ApiModule_ProvideAnalyticsApiFactory.create(provideOkHttpClientProvider));
    // The analytics API service is built from the OkHttpClient-based AnalyticsApi rather than
    // Retrofit, plus the context, microsite and pipelines.
    this.provideAnalyticsApiServiceProvider = DoubleCheck.provider(AnalyticsModule_ProvideAnalyticsApiServiceFactory.create(contextProvider, provideAnalyticsApiProvider, provideMicrositeProvider, provideCommonPipelinesProvider));
    // The Tracker is wired before AuthAnalytics because every analytics provider in both passes
    // captures this field.
    this.provideTrackerProvider = DoubleCheck.provider(AnalyticsModule_ProvideTrackerFactory.create(contextProvider, provideAnalyticsApiServiceProvider, disposablesProvider));
    this.provideAuthAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_ProvideAuthAnalyticsFactory.create(provideTrackerProvider));
    this.provideApplicationSettingsProvider = DoubleCheck.provider(AppModule_ProvideApplicationSettingsFactory.create(contextProvider));
    // AuthService's eight inputs are all assigned above: session, disposables, anonymous id, auth
    // API service, device id, microsite, auth analytics and settings. Reordering any of those
    // statements below this one would leave a null captured here.
    this.provideAuthServiceProvider = DoubleCheck.provider(AuthModule_ProvideAuthServiceFactory.create(provideSessionManagerProvider, disposablesProvider, provideAnonymousUserIdProvider, provideAuthApiServiceProvider, provideDeviceIdProvider, provideMicrositeProvider, provideAuthAnalyticsProvider, provideApplicationSettingsProvider));
    this.provideWatchLaterApiProvider = DoubleCheck.provider(ApiModule_ProvideWatchLaterApiFactory.create(provideRetrofitProvider));
    this.provideApiServiceProvider = DoubleCheck.provider(WatchLaterModule_ProvideApiServiceFactory.create(provideWatchLaterApiProvider, provideCommonPipelinesProvider, provideMicrositeProvider));
    // The session type is derived from the session manager. The watch-later, continue-watching,
    // download and chat objects read it.
    this.provideSessionTypeSourceProvider = DoubleCheck.provider(AuthModule_ProvideSessionTypeSourceFactory.create(provideSessionManagerProvider));
    // Cached watch-later source. The data repository, the watch-later processor, the menu router
    // and two screens all share this instance.
    this.provideWatchLaterSourceProvider = DoubleCheck.provider(WatchLaterModule_ProvideWatchLaterSourceFactory.create(disposablesProvider, provideApiServiceProvider, provideSessionTypeSourceProvider));
    // Cached history-progress repository built from the context, cache, CyteroApi and disposables.
    // The continue-watching source, the queue manager, the menu router and the detail
    // subcomponents read it.
    this.provideHistoryProgressRepositoryProvider = DoubleCheck.provider(AppModule_ProvideHistoryProgressRepositoryFactory.create(contextProvider, provideCacheRepositoryProvider, provideCyteroApiProvider, disposablesProvider));
    // Left bare because the cached data repository is its only reader through the source below, so
    // it still runs once.
    this.provideContinueWatchingApiServiceProvider = ContinueWatchingModule_ProvideContinueWatchingApiServiceFactory.create(provideRetrofitProvider, provideCommonPipelinesProvider, provideMicrositeProvider);
    this.provideContinueWatchingSourceProvider = ContinueWatchingModule_ProvideContinueWatchingSourceFactory.create(disposablesProvider, provideContinueWatchingApiServiceProvider, provideSessionTypeSourceProvider, provideHistoryProgressRepositoryProvider, provideSchedulersSetProvider);
    // SingleCheck is used here instead of DoubleCheck. The object is cached, but without a lock
    // around the first build.
    this.provideAdsPrivacyServiceProvider = SingleCheck.provider(AppModule_ProvideAdsPrivacyServiceFactory.create(contextProvider));
    // The data repository captures the continue-watching and ads-privacy providers wired just
    // above, so those two must come first.
    this.provideDataRepositoryProvider = DoubleCheck.provider(AppModule_ProvideDataRepositoryFactory.create(provideCacheRepositoryProvider, provideCyteroApiProvider, provideWatchLaterSourceProvider, provideContinueWatchingSourceProvider, provideAdsPrivacyServiceProvider, provideApplicationSettingsProvider));
    // Reads the data repository, so the first ConsumerProvider get also builds the data repository
    // and its whole chain.
    this.provideConsumerProvider = DoubleCheck.provider(AppModule_ProvideConsumerProviderFactory.create(provideDataRepositoryProvider));
    // Cached notification subscriber. The ApplicationInitializer is its only reader, so it is
    // built when the initializer is first built.
    this.provideNotificationTopicsSubscriberProvider = DoubleCheck.provider(NotificationModule_ProvideNotificationTopicsSubscriberFactory.create(disposablesProvider, provideMicrositeProvider, provideStringResourcesProvider, provideSchedulersSetProvider));
    // The Didomi initializer needs the consumer provider and the settings. Three privacy-related
    // providers and SplashActivity read it.
    this.provideDidomiInitializerProvider = DoubleCheck.provider(PrivacyModule_ProvideDidomiInitializerFactory.create(contextProvider, provideConsumerProvider, provideApplicationSettingsProvider));
    // The lock icon enabled service joins the subscription repository and the consumer provider.
    // The initializer, PurchaseService and the lock icon enabled source share it.
    this.provideLockIconEnabledServiceProvider = DoubleCheck.provider(AppModule_ProvideLockIconEnabledServiceFactory.create(provideSubscriptionRepositoryProvider, provideConsumerProvider));
    // The initializer captures eight providers, all assigned above. Its first get, reached for
    // example through SplashActivity's injection, builds them all and most of the graph beneath
    // them.
    this.provideApplicationInitializerProvider = DoubleCheck.provider(AppModule_ProvideApplicationInitializerFactory.create(provideRemoteConfigProvider, provideAuthServiceProvider, provideDataRepositoryProvider, provideConsumerProvider, provideSubscriptionRepositoryProvider, provideNotificationTopicsSubscriberProvider, provideDidomiInitializerProvider, provideLockIconEnabledServiceProvider));
    // Wraps the cached AuthService. AuthInteractorPhone in initialize2 wraps that same service.
    this.provideAuthInteractorTvProvider = DoubleCheck.provider(AuthModule_ProvideAuthInteractorTvFactory.create(provideAuthServiceProvider));
    this.provideConsumablePurchasesStorageProvider = DoubleCheck.provider(AppModule_ProvideConsumablePurchasesStorageFactory.create());
    this.providePurchaseAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_ProvidePurchaseAnalyticsFactory.create(provideTrackerProvider));
    // PurchaseService takes six inputs, including the lock icon enabled service, which ties
    // purchases to the lock-icon state kept there.
    this.providePurchaseServiceProvider = DoubleCheck.provider(AppModule_ProvidePurchaseServiceFactory.create(provideSubscriptionRepositoryProvider, disposablesProvider, provideBillingProvider, provideConsumablePurchasesStorageProvider, provideLockIconEnabledServiceProvider, providePurchaseAnalyticsProvider));
    this.providePlayUrlApiProvider = DoubleCheck.provider(ApiModule_ProvidePlayUrlApiFactory.create(provideRetrofitProvider));
    // Builds the PlayUrlApiService from the pipelines, PlayUrlApi and the microsite provider.
    this.provideVideoApiServiceProvider = DoubleCheck.provider(AppModule_ProvideVideoApiServiceFactory.create(provideCommonPipelinesProvider, providePlayUrlApiProvider, provideMicrositeProvider));
    // SingleCheck again: cached without a lock. MainActivity, ChannelDetailsFragment, the content
    // source, the ads provider, the ads manager and two accessors use it.
    this.provideUserIdProvider = SingleCheck.provider(AuthModule_ProvideUserIdProviderFactory.create(provideSessionManagerProvider, provideAdsPrivacyServiceProvider, provideApplicationSettingsProvider, provideSchedulersSetProvider));
    // Bare factory, so only its consumer caches the result. The cached content source captures it
    // and so ends up holding one processor.
    this.providerPlayUrlPlaceholderProcessorProvider = PlaybackModule_ProviderPlayUrlPlaceholderProcessorFactory.create(provideApplicationSettingsProvider);
    // Bare Didomi-backed privacy provider. The resolving provider builds a new one each time it is
    // itself built.
    this.provideDidomiPrivacyProvider = PrivacyModule_ProvideDidomiPrivacyProviderFactory.create(contextProvider, provideDidomiInitializerProvider);
    // SingleCheck-cached Ketch storage. The Ketch privacy provider, the Ketch consent service and
    // KetchFragment share it.
    this.provideKetchStorageProvider = SingleCheck.provider(PrivacyModule_ProvideKetchStorageFactory.create(contextProvider));
    // The cached Ketch provider takes two config mappers, each built once, when this provider is
    // first built.
    this.provideKetchProvider = DoubleCheck.provider(PrivacyModule_ProvideKetchProviderFactory.create(provideRemoteConfigProvider, provideApplicationSettingsProvider, KetchMarketModule_ProvideTvConfigMapperFactory.create(), KetchModule_ProvideMobileConfigMapperFactory.create()));
    this.provideKetchPrivacyProvider = PrivacyModule_ProvideKetchPrivacyProviderFactory.create(provideKetchStorageProvider, provideKetchProvider);
    // Bare, and so are the Didomi and Ketch privacy providers beneath it. Each get builds a fresh
    // resolver with fresh inner providers, while the cached initializer, storage and Ketch
    // provider are shared by all of them.
    this.provideResolvingPrivacyProvider = PrivacyModule_ProvideResolvingPrivacyProviderFactory.create(provideRemoteConfigProvider, provideDidomiInitializerProvider, provideDidomiPrivacyProvider, provideKetchPrivacyProvider);
    // The cached content source captures one play-URL processor and one resolving privacy
    // provider. Those two stay fixed for the component's lifetime even though their factories are
    // bare.
    this.provideContentSourceProvider = DoubleCheck.provider(DeviceModule_ProvideContentSourceProviderFactory.create(provideVideoApiServiceProvider, provideUserIdProvider, providerPlayUrlPlaceholderProcessorProvider, contextProvider, provideResolvingPrivacyProvider, provideApplicationSettingsProvider));
    // VideoAccessProvider wraps the cached content source, so both report from the same object.
    this.provideVideoAccessProvider = DoubleCheck.provider(AppModule_ProvideVideoAccessProviderFactory.create(provideContentSourceProvider));
    this.subscriptionsDataSourceProvider = DoubleCheck.provider(AppModule_SubscriptionsDataSourceFactory.create(provideSubscriptionRepositoryProvider, provideDataRepositoryProvider, provideCacheRepositoryProvider));
    this.provideWatchLaterProcessorProvider = DoubleCheck.provider(WatchLaterModule_ProvideWatchLaterProcessorFactory.create(disposablesProvider, provideDataRepositoryProvider, provideCacheRepositoryProvider, provideWatchLaterSourceProvider));
    this.provideDownloadsNotifierProvider = DoubleCheck.provider(AppModule_ProvideDownloadsNotifierFactory.create(contextProvider));
    // The media3 database provider must be wired before the Cache and the DownloadManager, which
    // both capture it.
    this.provideDatabaseProvider = DoubleCheck.provider(AppModule_ProvideDatabaseProviderFactory.create(contextProvider));
    this.provideCacheFutureProvider = DoubleCheck.provider(AppModule_ProvideCacheFutureFactory.create(contextProvider, provideDatabaseProvider));
    // DownloadManager takes both the database provider and the Cache from the two lines above.
    this.provideDownloadManagerProvider = DoubleCheck.provider(AppModule_ProvideDownloadManagerFactory.create(contextProvider, provideDatabaseProvider, provideCacheFutureProvider));
    this.provideDatabaseProvider2 = DoubleCheck.provider(DbModule_ProvideDatabaseFactory.create(contextProvider));
    this.provideDownloadDaoProvider = DoubleCheck.provider(DbModule_ProvideDownloadDaoFactory.create(provideDatabaseProvider2));
    // PowrDownloadManager joins media3's DownloadManager, the content source and the app's
    // DownloadDao, so the app's own database is wired on the two lines above.
    this.providePowrDownloadManagerProvider = DoubleCheck.provider(AppModule_ProvidePowrDownloadManagerFactory.create(contextProvider, provideDownloadManagerProvider, provideContentSourceProvider, provideDownloadDaoProvider));
    // The download repository needs the notifier and PowrDownloadManager, both wired above.
    this.downloadRepositoryProvider = DoubleCheck.provider(AppModule_DownloadRepositoryFactory.create(contextProvider, provideDownloadsNotifierProvider, providePowrDownloadManagerProvider, provideSchedulersSetProvider, disposablesProvider));
    // Wired before the menu router further down, which captures it.
    this.contextMenuDownloadManagerProvider = DoubleCheck.provider(AppModule_ContextMenuDownloadManagerFactory.create(downloadRepositoryProvider, provideConsumerProvider));
    this.provideCaptionLanguageSettingStorageProvider = DoubleCheck.provider(PlaybackModule_ProvideCaptionLanguageSettingStorageFactory.create(provideApplicationSettingsProvider));
    this.provideSystemCaptionSettingProvider = DoubleCheck.provider(PlaybackModule_ProvideSystemCaptionSettingProviderFactory.create(contextProvider));
    this.provideQualitiesProvider = DoubleCheck.provider(PlaybackModule_ProvideQualitiesProviderFactory.create());
    // The download service reads the download repository, session type and settings. The menu
    // router and the downloads bottom sheet share it.
    this.provideDownloadServiceProvider = DoubleCheck.provider(AppModule_ProvideDownloadServiceFactory.create(downloadRepositoryProvider, provideSessionTypeSourceProvider, provideApplicationSettingsProvider));
    this.providePlaybackAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_ProvidePlaybackAnalyticsFactory.create(provideTrackerProvider));
    this.provideAdAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_ProvideAdAnalyticsFactory.create(provideTrackerProvider));
    this.provideTimeProvider = DoubleCheck.provider(PlatformModule_ProvideTimeProviderFactory.create());
    this.provideTimeDateFormatterProvider = DoubleCheck.provider(ResourcesModule_ProvideTimeDateFormatterFactory.create(contextProvider));
    this.provideEpgAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_ProvideEpgAnalyticsFactory.create(provideTrackerProvider));
    // The EPG analytics service wraps EpgAnalytics with the time provider and the disposables.
    this.provideEpgAnalyticsServiceProvider = DoubleCheck.provider(AnalyticsModule_ProvideEpgAnalyticsServiceFactory.create(disposablesProvider, provideTimeProvider, provideEpgAnalyticsProvider));
    this.provideBundleDelegateProvider = DoubleCheck.provider(AppModule_ProvideBundleDelegateFactory.create());
    // Bare EpgApiService provider captured only by EpgHistory below. Because EpgHistory is cached,
    // exactly one service is built for it.
    this.provideEpgApiServiceProvider = EpgModule_ProvideEpgApiServiceFactory.create(contextProvider, provideCyteroApiProvider, provideMicrositeProvider, provideCommonPipelinesProvider);
    this.provideEpgHistoryProvider = DoubleCheck.provider(EpgModule_ProvideEpgHistoryFactory.create(provideEpgApiServiceProvider, disposablesProvider));
    // The raw cast lets the AdMob factory fill a field typed Provider<AdsSdk>. DoubleCheck then
    // caches whatever that factory builds.
    this.provideAdsSdkProvider = DoubleCheck.provider((Provider) AdMobSdk_Factory.create());
    this.provideEpgRepositoryProvider = DoubleCheck.provider(AppModule_ProvideEpgRepositoryFactory.create(provideCyteroApiProvider));
    this.provideCastConfigurationProvider = DoubleCheck.provider(DeviceModule_ProvideCastConfigurationProviderFactory.create());
    // The cast button status holder is derived from the cast configuration provider on the line
    // above.
    this.provideCastEnableStatusHolderProvider = DoubleCheck.provider(EpgModule_ProvideCastEnableStatusHolderFactory.create(provideCastConfigurationProvider));
    this.provideUserNameSourceProvider = DoubleCheck.provider(AppModule_ProvideUserNameSourceFactory.create());
    this.provideChatBannedApiProvider = DoubleCheck.provider(ApiModule_ProvideChatBannedApiFactory.create(provideRetrofitProvider));
    // Uses the ChatBannedApi set on the line before. Swapping these two statements would capture a
    // null provider.
    this.provideChatBannedApiServiceProvider = DoubleCheck.provider(ChatModule_ProvideChatBannedApiServiceFactory.create(provideChatBannedApiProvider, provideCommonPipelinesProvider, provideMicrositeProvider));
    // The messages-enabled flag combines the chat-banned service, session type and user name
    // source.
    this.provideChatMessagesEnabledProvider = DoubleCheck.provider(ChatModule_ProvideChatMessagesEnabledProviderFactory.create(provideChatBannedApiServiceProvider, provideSessionTypeSourceProvider, provideUserNameSourceProvider));
    // The chat config reads the device id, settings and session manager. The chat connection
    // repository in initialize2 captures it.
    this.provideChatConfigProvider = DoubleCheck.provider(ChatModule_ProvideChatConfigProviderFactory.create(provideDeviceIdProvider, provideApplicationSettingsProvider, provideSessionManagerProvider));
    // SearchApi is built from the OkHttpClient, like AnalyticsApi, not from Retrofit.
    this.provideSearchApiProvider = DoubleCheck.provider(ApiModule_ProvideSearchApiFactory.create(provideOkHttpClientProvider));
    this.provideSearchApiServiceProvider = DoubleCheck.provider(SearchModule_ProvideSearchApiServiceFactory.create(provideSearchApiProvider, provideCommonPipelinesProvider, provideMicrositeProvider));
    // The filters repository depends on the string resources and the consumer provider.
    this.provideFiltersRepositoryProvider = DoubleCheck.provider(SearchModule_ProvideFiltersRepositoryFactory.create(provideStringResourcesProvider, provideConsumerProvider));
    // Derived from the lock icon enabled service. The lock icon service in initialize2 captures
    // it.
    this.provideLockIconEnabledSourceProvider = DoubleCheck.provider(AppModule_ProvideLockIconEnabledSourceFactory.create(provideLockIconEnabledServiceProvider));
    this.provideVoiceInputEnabledProvider = DoubleCheck.provider(PlatformModule_ProvideVoiceInputEnabledProviderFactory.create(contextProvider));
    this.provideTaskManagerProvider = DoubleCheck.provider(ContextMenuModule_ProvideTaskManagerFactory.create(disposablesProvider));
    // The remove service takes the history repository, the task scheduler from the line above and
    // the disposables.
    this.provideRemoveFromContinueWatchingServiceProvider = DoubleCheck.provider(ContextMenuModule_ProvideRemoveFromContinueWatchingServiceFactory.create(provideHistoryProgressRepositoryProvider, provideTaskManagerProvider, disposablesProvider));
    this.provideShareUrlProvider = DoubleCheck.provider(PlaybackModule_ProvideShareUrlProviderFactory.create(provideStringResourcesProvider));
    this.provideUuidGeneratorProvider = DoubleCheck.provider(PlatformModule_ProvideUuidGeneratorFactory.create());
    this.providePrivateChatEnabledProvider = DoubleCheck.provider(ChatModule_ProvidePrivateChatEnabledProviderFactory.create(provideRemoteConfigProvider));
    // The permission provider is assigned here, ahead of the menu router that captures it on the
    // next line.
    this.providePermissionProvider = DoubleCheck.provider(AppModule_ProvidePermissionProviderFactory.create(provideConsumerProvider, provideApplicationSettingsProvider));
    // The MenuRouter captures twelve providers. contextMenuDownloadManagerProvider and
    // provideDownloadServiceProvider are among them, so both must be wired above this line.
    this.provideMenuRouterProvider = DoubleCheck.provider(ContextMenuModule_ProvideMenuRouterFactory.create(contextProvider, disposablesProvider, provideShareUrlProvider, provideStringResourcesProvider, provideWatchLaterSourceProvider, provideSessionTypeSourceProvider, providePermissionProvider, provideApplicationSettingsProvider, provideHistoryProgressRepositoryProvider, provideRemoveFromContinueWatchingServiceProvider, contextMenuDownloadManagerProvider, provideDownloadServiceProvider));
    // The MenuController wraps the cached MenuRouter, so both reach the same router.
    this.provideMenuControllerProvider = DoubleCheck.provider(ContextMenuModule_ProvideMenuControllerFactory.create(provideMenuRouterProvider));
    // The live schedule data source takes only the scheduler set.
    this.provideLiveScheduleDataSourceProvider = DoubleCheck.provider(LiveScheduleModule_ProvideLiveScheduleDataSourceFactory.create(provideSchedulersSetProvider));
  }

  /**
   * Second wiring pass. It reads many fields from the first pass, such as the tracker, content
   * source, download repository and resolving privacy provider, so it must not run before
   * initialize.
   */
  private void initialize2(final Context contextParam, final GlobalDisposable disposablesParam) {
    // SingleCheck with no inputs, so it is cached without locking.
    this.provideBillingConfigurationProvider = SingleCheck.provider(DeviceModule_ProvideBillingConfigurationProviderFactory.create());
    this.provideScreenAnalyticsProvider = DoubleCheck.provider(AnalyticsModule_ProvideScreenAnalyticsFactory.create(provideTrackerProvider));
    this.provideUserIdSourceProvider = DoubleCheck.provider(AppModule_ProvideUserIdSourceFactory.create());
    this.provideAccessibilityStateProvider = DoubleCheck.provider(AccessibilityModule_ProvideAccessibilityStateProviderFactory.create(contextProvider));
    this.provideAdsUrlBuilderFactoryProvider = DoubleCheck.provider(PlaybackModule_ProvideAdsUrlBuilderFactoryFactory.create());
    this.provideScreenSizeProvider = DoubleCheck.provider(AppModule_ProvideScreenSizeProviderFactory.create(contextProvider));
    // Needs the screen size provider from the line above and the time provider from the first
    // pass.
    this.provideAdsUrlPlaceholdersProcessorProvider = AdModule_ProvideAdsUrlPlaceholdersProcessorFactory.create(provideApplicationSettingsProvider, provideScreenSizeProvider, provideTimeProvider);
    // The ads provider captures its own resolving privacy provider and ads URL processor. Each is
    // built once, when the ads provider is first built.
    this.provideAdsProvider = DoubleCheck.provider(PlaybackModule_ProvideAdsProviderFactory.create(provideConsumerProvider, provideAdsUrlBuilderFactoryProvider, provideUserIdProvider, provideAdsUrlPlaceholdersProcessorProvider, provideResolvingPrivacyProvider));
    this.provideAutoPlaySettingProvider = DoubleCheck.provider(PlaybackModule_ProvideAutoPlaySettingProviderFactory.create());
    this.provideActivityLifecycleHolderProvider = DoubleCheck.provider(PlaybackModule_ProvideActivityLifecycleHolderFactory.create());
    this.provideProcessLifecycleHolderProvider = DoubleCheck.provider(AppModule_ProvideProcessLifecycleHolderFactory.create());
    this.providePlaybackBackgroundSettingsProvider = DoubleCheck.provider(PlaybackModule_ProvidePlaybackBackgroundSettingsProviderFactory.create());
    this.provideBindableAdViewProvider2Provider = DoubleCheck.provider(PlaybackModule_ProvideBindableAdViewProvider2Factory.create());
    // The content info provider reads the data and cache repositories.
    this.provideVideoInfoProvider = DoubleCheck.provider(PlaybackModule_ProvideVideoInfoProviderFactory.create(provideDataRepositoryProvider, provideCacheRepositoryProvider));
    // The cast context provider joins the context with the cast configuration from the first pass.
    this.provideCastComponentFactoryProvider = DoubleCheck.provider(PlaybackModule_ProvideCastComponentFactoryFactory.create(contextProvider, provideCastConfigurationProvider));
    this.provideOrientationSourceProvider = DoubleCheck.provider(ResourcesModule_ProvideOrientationSourceFactory.create(contextProvider));
    // Combines the content source with the download repository, both from the first pass.
    this.provideDownloadContentSourceProvider = DoubleCheck.provider(DeviceModule_ProvideDownloadContentSourceProviderFactory.create(provideContentSourceProvider, downloadRepositoryProvider));
    this.provideSeriesApiProvider = DoubleCheck.provider(SeriesModule_ProvideSeriesApiFactory.create(provideCyteroApiProvider));
    this.provideEpisodesLocalDataSourceProvider = DoubleCheck.provider(SeriesModule_ProvideEpisodesLocalDataSourceFactory.create(provideCacheRepositoryProvider));
    this.provideSeasonsLocalDataSourceProvider = DoubleCheck.provider(SeriesModule_ProvideSeasonsLocalDataSourceFactory.create());
    // The series repository captures the API, the episodes source and the seasons source, so those
    // three are wired above it.
    this.provideSeriesRepositoryProvider = DoubleCheck.provider(SeriesModule_ProvideSeriesRepositoryFactory.create(provideCommonPipelinesProvider, provideSeriesApiProvider, provideEpisodesLocalDataSourceProvider, provideSeasonsLocalDataSourceProvider, provideApplicationSettingsProvider, provideSchedulersSetProvider));
    // The queue manager joins the data, cache, series and history repositories. The series
    // repository comes from the line above.
    this.provideVideoQueueManagerProvider = DoubleCheck.provider(PlaybackModule_ProvideVideoQueueManagerFactory.create(provideDataRepositoryProvider, provideCacheRepositoryProvider, provideSeriesRepositoryProvider, provideHistoryProgressRepositoryProvider));
    this.provideAdsFreeRequestIntervalRepositoryProvider = DoubleCheck.provider(PlaybackModule_ProvideAdsFreeRequestIntervalRepositoryFactory.create(provideConsumerProvider));
    // Ads-free access is derived only from the subscription repository.
    this.adsFreeAccessProvider = DoubleCheck.provider(AppModule_AdsFreeAccessProviderFactory.create(provideSubscriptionRepositoryProvider));
    // The Ketch repository is built from the shared Retrofit of the first pass.
    this.provideRepositoryProvider = DoubleCheck.provider(KetchModule_ProvideRepositoryFactory.create(provideRetrofitProvider));
    this.provideAppSetIdServiceProvider = DoubleCheck.provider(AppModule_ProvideAppSetIdServiceFactory.create(contextProvider));
    this.provideAudioManagerProvider = DoubleCheck.provider(AppModule_ProvideAudioManagerFactory.create(contextProvider));
    // The ads manager gets its own resolving privacy provider and ads URL processor, distinct from
    // those held by the ads provider. This happens because both factories are bare.
    this.provideAdsManagerProvider = DoubleCheck.provider(AppModule_ProvideAdsManagerFactory.create(provideUserIdProvider, provideAdsUrlPlaceholdersProcessorProvider, provideResolvingPrivacyProvider, provideAudioManagerProvider));
    // CategoriesLab captures the ads manager from the line above, plus the data repository,
    // settings and permissions.
    this.provideCategoriesLabProvider = DoubleCheck.provider(AppModule_ProvideCategoriesLabFactory.create(provideAdsManagerProvider, provideDataRepositoryProvider, provideApplicationSettingsProvider, providePermissionProvider));
    this.updateStatusHolderProvider = DoubleCheck.provider(AppModule_UpdateStatusHolderFactory.create());
    // The update manager reads the status holder from the line above. SplashActivity and the
    // updateManager accessor share it.
    this.updateManagerProvider = DoubleCheck.provider(AppModule_UpdateManagerFactory.create(updateStatusHolderProvider, provideApplicationSettingsProvider, provideConsumerProvider));
    this.provideOrientationRepositoryProvider = DoubleCheck.provider(AppModule_ProvideOrientationRepositoryFactory.create());
    // Wraps the same cached AuthService as AuthInteractorTv.
    this.provideAuthInteractorPhoneProvider = DoubleCheck.provider(AuthModule_ProvideAuthInteractorPhoneFactory.create(provideAuthServiceProvider));
    this.channelDataSourceProvider = DoubleCheck.provider(AppModule_ChannelDataSourceFactory.create(provideDataRepositoryProvider, downloadRepositoryProvider, provideStringResourcesProvider));
    // The lock icon service is assigned here. channelViewModelFactory() and
    // discoverViewModelFactory() read it only at injection time, after both passes have finished.
    this.provideLockIconServiceProvider = DoubleCheck.provider(AppModule_ProvideLockIconServiceFactory.create(provideCacheRepositoryProvider, provideConsumerProvider, provideLockIconEnabledSourceProvider));
    // The prepare manager combines the data, cache, content source, settings and string resources.
    // Both playback managers, DataViewModel and LiveEventInactivePresenter share it.
    this.providePrepareManagerProvider = DoubleCheck.provider(AppModule_ProvidePrepareManagerFactory.create(provideDataRepositoryProvider, provideCacheRepositoryProvider, provideContentSourceProvider, provideApplicationSettingsProvider, provideStringResourcesProvider));
    this.providePermissionsRequesterImplProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionsRequesterImplFactory.create());
    this.providePermissionsRequesterProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionsRequesterFactory.create(providePermissionsRequesterImplProvider));
    // Both the requester above and this consumer are built from the same cached implementation, so
    // it must be wired first.
    this.providePermissionsConsumerProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionsConsumerFactory.create(providePermissionsRequesterImplProvider));
    this.providePermissionGrantStateProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionGrantStateProviderFactory.create(contextProvider));
    // The permissions service joins the requester with the grant-state provider from the line
    // above.
    this.providePermissionsServiceProvider = DoubleCheck.provider(PermissionsModule_ProvidePermissionsServiceFactory.create(providePermissionsRequesterProvider, providePermissionGrantStateProvider));
    this.provideClosedCaptionsManagerProvider = DoubleCheck.provider(AppModule_ProvideClosedCaptionsManagerFactory.create());
    // Left bare. KetchSubComponentImpl captures this provider, while ketchService() calls the
    // module method directly and builds its own service.
    this.provideKetchConsentServiceProvider = KetchModule_ProvideKetchConsentServiceFactory.create(provideRepositoryProvider, provideKetchStorageProvider, provideKetchProvider, provideAdsPrivacyServiceProvider, provideAppSetIdServiceProvider);
    this.provideChatApiProvider = DoubleCheck.provider(ApiModule_ProvideChatApiFactory.create(provideOkHttpClientProvider));
    // The chat connection repository captures the chat API from the line above and the chat config
    // from the first pass.
    this.provideChatConnectionRepositoryProvider = DoubleCheck.provider(ChatModule_ProvideChatConnectionRepositoryFactory.create(provideChatApiProvider, provideMicrositeProvider, provideChatConfigProvider));
  }

  /**
   * Not cached here; every call goes straight to the module method with no inputs.
   */
  @Override
  public ExternalFunnelProvider provideFunnelService() {
    return PayWallDependenciesModule_ProvideFunnelServiceFactory.provideFunnelService();
  }

  @Override
  public ExternalSubscriptionApi provideSubscriptionApi() {
    // Combines the cached subscription repository and schedulers with a mapper pair that is built
    // anew on each call.
    return PayWallDependenciesModule_ProvideSubscriptionApiFactory.provideSubscriptionApi(provideSubscriptionRepositoryProvider.get(), mapperOfListOfSubscriptionAndListOfSubscriptionDto(), provideSchedulersSetProvider.get());
  }

  @Override
  public Context appContext() {
    return context;
  }

  /**
   * Returns the cached initializer. The first call builds its whole input chain.
   */
  @Override
  public ApplicationInitializer provideApplicationInitializer() {
    return provideApplicationInitializerProvider.get();
  }

  /**
   * Returns the cached AuthInteractorTv; the name and the type differ.
   */
  @Override
  public AuthInteractorTv provideAuthHelperTv() {
    return provideAuthInteractorTvProvider.get();
  }

  @Override
  public PurchaseService providePurchaseService() {
    return providePurchaseServiceProvider.get();
  }

  @Override
  public Mapper<PurchaseService.PurchaseStatus, PresentationPurchaseStatus> providePurchaseStatusMapper() {
    // Not cached: each call builds a new status mapper over the cached string resources.
    return AppModule_ProvidePurchaseStatusMapperFactory.providePurchaseStatusMapper(provideStringResourcesProvider.get());
  }

  @Override
  public VideoAccessProvider provideVideoAccessProvider() {
    return provideVideoAccessProvider.get();
  }

  @Override
  public SubscriptionsDataSource provideSubscriptionsDataSource() {
    return subscriptionsDataSourceProvider.get();
  }

  @Override
  public IRemoteConfig provideRemoteConfig() {
    return provideRemoteConfigProvider.get();
  }

  @Override
  public WatchLaterProcessor provideWatchLaterProcessor() {
    return provideWatchLaterProcessorProvider.get();
  }

  @Override
  public WatchLaterSource provideWatchLaterSource() {
    return provideWatchLaterSourceProvider.get();
  }

  @Override
  public ContextMenuDownloadManager provideContextMenuDownloadManager() {
    return contextMenuDownloadManagerProvider.get();
  }

  @Override
  public CaptionsSettingStorage provideCaptionsSettingStorage() {
    return provideCaptionLanguageSettingStorageProvider.get();
  }

  @Override
  public SystemCaptionsSettingProvider provideSystemCaptionsSettingProvider() {
    return provideSystemCaptionSettingProvider.get();
  }

  /**
   * Same cached instance as provideQualitiesProvider returns.
   */
  @Override
  public GlobalQualitiesSource provideGlobalQualitiesSource() {
    return provideQualitiesProvider.get();
  }

  @Override
  public DownloadService provideDownloadService() {
    return provideDownloadServiceProvider.get();
  }

  @Override
  public GlobalDisposable provideAppDisposable() {
    // Returns the field directly. It is the same object the factory received and the one
    // disposablesProvider wraps.
    return disposables;
  }

  @Override
  public PlaybackAnalytics providePlaybackAnalytics() {
    return providePlaybackAnalyticsProvider.get();
  }

  @Override
  public AdAnalytics provideAdAnalytics() {
    return provideAdAnalyticsProvider.get();
  }

  @Override
  public EpgRepository provideEpgRepository() {
    return provideEpgRepositoryProvider.get();
  }

  /**
   * appSettings and provideApplicationSettings return this same cached instance.
   */
  @Override
  public ApplicationSettings provideAppSettings() {
    return provideApplicationSettingsProvider.get();
  }

  @Override
  public TimeProvider provideTimeProvider() {
    return provideTimeProvider.get();
  }

  @Override
  public EpgSourceFactory provideEpgSourceFactory() {
    // Each call builds a new EpgSourceFactory with a fresh EpgApiService, TimelineProvider and
    // EpgConverter. Only the objects underneath them, CyteroApi, pipelines, time and schedulers,
    // are shared.
    return EpgModule_ProvideEpgSourceFactoryFactory.provideEpgSourceFactory(epgApiService(), timelineProvider(), epgConverter());
  }

  @Override
  public ChannelsViewDataConverter provideChannelsViewDataConverter() {
    // Not cached: a new converter per call over the cached string resources and date formatter.
    return EpgModule_ProvideChannelsConverterFactory.provideChannelsConverter(provideStringResourcesProvider.get(), provideTimeDateFormatterProvider.get());
  }

  @Override
  public EpgAnalyticsService provideEpgAnalyticsService() {
    return provideEpgAnalyticsServiceProvider.get();
  }

  @Override
  public BundleDelegate provideBundleTvDelegate() {
    return provideBundleDelegateProvider.get();
  }

  @Override
  public EpgHistory provideEpgHistory() {
    return provideEpgHistoryProvider.get();
  }

  @Override
  public UserIdProvider provideUserIdProvider() {
    // SingleCheck-backed, so after the first stored value every call returns that one instance.
    // userIdProvider returns the same object.
    return provideUserIdProvider.get();
  }

  @Override
  public AdsSdk provideAdsSdk() {
    return provideAdsSdkProvider.get();
  }

  @Override
  public ChatConfigProvider provideChatConfigProvider() {
    return provideChatConfigProvider.get();
  }

  @Override
  public NetworkConnectionSource provideNetworkConnectionSource() {
    return provideNetworkConnectionSourceProvider.get();
  }

  @Override
  public CastButtonStatusHolder provideCastStatusHolder() {
    // Returns the same holder as provideCastButtonStatusHolder.
    return provideCastEnableStatusHolderProvider.get();
  }

  @Override
  public CommonPipelines providePipelines() {
    // provideCommonPipelines and pipelines return this same cached object.
    return provideCommonPipelinesProvider.get();
  }

  @Override
  public ShareUrlProvider provideShareUrlProvider() {
    return provideShareUrlProvider.get();
  }

  @Override
  public UserNameSource provideUserNameSource() {
    return provideUserNameSourceProvider.get();
  }

  @Override
  public UuidGenerator provideUidGenerator() {
    // Returns the cached UUID generator; the method name differs from the type.
    return provideUuidGeneratorProvider.get();
  }

  @Override
  public PrivateChatEnabledProvider providePrivateChatEnabledProvider() {
    return providePrivateChatEnabledProvider.get();
  }

  @Override
  public SessionManager provideSessionManager() {
    return provideSessionManagerProvider.get();
  }

  @Override
  public PermissionsProvider permissionsProvider() {
    // Same cached PermissionsProvider that providePermissionsProvider returns.
    return providePermissionProvider.get();
  }

  @Override
  public ChatMessagesEnabledProvider provideChatMessagesEnabledProvider() {
    return provideChatMessagesEnabledProvider.get();
  }

  @Override
  public ChatRegistrationRepository provideChatConnectionRepository() {
    return provideChatConnectionRepositoryProvider.get();
  }

  @Override
  public SearchApiService provideSearchApi() {
    // Returns the SearchApiService, not SearchApi; the method name omits the service suffix.
    return provideSearchApiServiceProvider.get();
  }

  @Override
  public FiltersRepository provideFiltersRepository() {
    return provideFiltersRepositoryProvider.get();
  }

  @Override
  public LockIconEnabledSource provideLockIconEnabledSource() {
    return provideLockIconEnabledSourceProvider.get();
  }

  @Override
  public VoiceInputEnabledProvider provideVoiceInputEnabledProvider() {
    return provideVoiceInputEnabledProvider.get();
  }

  @Override
  public GlobalQualitiesSource provideQualitiesProvider() {
    // Duplicate of provideGlobalQualitiesSource and returns the same cached object.
    return provideQualitiesProvider.get();
  }

  @Override
  public MenuRouter provideMenuRouter() {
    // menuRouter returns this same cached router.
    return provideMenuRouterProvider.get();
  }

  @Override
  public MenuController provideContextMenuController() {
    return provideMenuControllerProvider.get();
  }

  @Override
  public MicrositeProvider provideMicrositeProvider() {
    return provideMicrositeProvider.get();
  }

  @Override
  public CommonPipelines provideCommonPipelines() {
    return provideCommonPipelinesProvider.get();
  }

  @Override
  public Retrofit provideRetrofit() {
    // retrofit returns this same cached Retrofit.
    return provideRetrofitProvider.get();
  }

  @Override
  public DownloadRepository provideDownloadRepository() {
    return downloadRepositoryProvider.get();
  }

  @Override
  public Retrofit retrofit() {
    return provideRetrofitProvider.get();
  }

  @Override
  public CommonPipelines pipelines() {
    return provideCommonPipelinesProvider.get();
  }

  @Override
  public ICacheRepository cacheRepository() {
    // provideCacheRepository returns this same cached repository.
    return provideCacheRepositoryProvider.get();
  }

  @Override
  public ApplicationSettings appSettings() {
    return provideApplicationSettingsProvider.get();
  }

  @Override
  public LiveScheduleDataSource appLiveScheduleDataSource() {
    return provideLiveScheduleDataSourceProvider.get();
  }

  @Override
  public MenuRouter menuRouter() {
    return provideMenuRouterProvider.get();
  }

  @Override
  public BillingConfigurationProvider billingConfigurationProvider() {
    // SingleCheck-backed and cached after the first stored value.
    return provideBillingConfigurationProvider.get();
  }

  @Override
  public ScreenAnalytics screenAnalytics() {
    // provideScreenAnalytics returns this same cached object.
    return provideScreenAnalyticsProvider.get();
  }

  @Override
  public UserIdProvider userIdProvider() {
    return provideUserIdProvider.get();
  }

  @Override
  public UrlPlaceholdersProcessor urlPlaceholdersProcessor() {
    // Not cached: each call builds a new play-URL processor. The instance held by the content
    // source is therefore never the one returned here.
    return PlaybackModule_ProviderPlayUrlPlaceholderProcessorFactory.providerPlayUrlPlaceholderProcessor(provideApplicationSettingsProvider.get());
  }

  @Override
  public SchedulersSet schedulers() {
    // provideSchedulersSet returns this same cached set.
    return provideSchedulersSetProvider.get();
  }

  @Override
  public DidomiProvider provideDidomiProvider() {
    // Returns the cached Didomi initializer, which is the same instance SplashActivity and the
    // privacy providers use.
    return provideDidomiInitializerProvider.get();
  }

  @Override
  public KetchProvider providerKetchProvider() {
    return provideKetchProvider.get();
  }

  @Override
  public ConsumerProvider providerConsumerProvider() {
    // provideConsumerProvider returns this same cached ConsumerProvider.
    return provideConsumerProvider.get();
  }

  @Override
  public SchedulersSet provideSchedulersSet() {
    return provideSchedulersSetProvider.get();
  }

  @Override
  public StringResources provideStringResources() {
    return provideStringResourcesProvider.get();
  }

  @Override
  public UserIdSource provideUserIdSource() {
    return provideUserIdSourceProvider.get();
  }

  @Override
  public TimeDateFormatter provideTimeDateFormatter() {
    return provideTimeDateFormatterProvider.get();
  }

  @Override
  public MomentsApiService provideMomentsApiService() {
    // Each call builds a new MomentsApi and a new service around it. Only the OkHttpClient and the
    // pipelines are shared.
    return MomentsModule_ProvideMomentsApiServiceFactory.provideMomentsApiService(momentsApi(), provideCommonPipelinesProvider.get());
  }

  @Override
  public MomentsSource.Factory provideMomentsSourceFactory() {
    // Goes through provideMomentsApiService, so each factory built here holds its own
    // MomentsApiService.
    return MomentsModule_ProvideMomentsSourceFactoryFactory.provideMomentsSourceFactory(provideMomentsApiService());
  }

  @Override
  public SessionTypeSource provideSessionTypeSource() {
    return provideSessionTypeSourceProvider.get();
  }

  @Override
  public TouchExplorationStateProvider provideTouchExplorationStateProvider() {
    return provideAccessibilityStateProvider.get();
  }

  @Override
  public ApplicationSettings provideApplicationSettings() {
    return provideApplicationSettingsProvider.get();
  }

  @Override
  public MomentsConfigProvider provideMomentsConfigProvider() {
    // Not cached: a new config provider per call over the cached consumer provider and settings.
    return MomentsModule_ProvideMomentConfigProviderFactory.provideMomentConfigProvider(provideConsumerProvider.get(), provideApplicationSettingsProvider.get());
  }

  @Override
  public ICacheRepository provideCacheRepository() {
    return provideCacheRepositoryProvider.get();
  }

  @Override
  public IHistoryProgressRepository provideHistoryProgressRepository() {
    return provideHistoryProgressRepositoryProvider.get();
  }

  @Override
  public AdsProvider provideAdsProvider() {
    // Returns the cached ads provider, which holds its own resolving privacy provider and URL
    // processor.
    return provideAdsProvider.get();
  }

  @Override
  public AutoPlaySettingProvider provideAutoPlaySettingProvider() {
    return provideAutoPlaySettingProvider.get();
  }

  @Override
  public CastButtonStatusHolder provideCastButtonStatusHolder() {
    return provideCastEnableStatusHolderProvider.get();
  }

  @Override
  public PermissionsProvider providePermissionsProvider() {
    return providePermissionProvider.get();
  }

  @Override
  public PlaybackActivityLifecycleHolder providePlaybackActivityLifecycleHolder() {
    // Returns the same lifecycle holder injected into VideoConsumptionExampleFragment.
    return provideActivityLifecycleHolderProvider.get();
  }

  @Override
  public ProcessLifecycleHolder processLifecycleHolder() {
    return provideProcessLifecycleHolderProvider.get();
  }

  @Override
  public PlaybackBackgroundSettingsProvider providePlaybackBackgroundSettingsProvider() {
    return providePlaybackBackgroundSettingsProvider.get();
  }

  @Override
  public BindableAdViewProviderWrapper provideBindableAdViewProviderWrapper() {
    return provideBindableAdViewProvider2Provider.get();
  }

  @Override
  public ContentInfoProvider provideContentInfoProvider() {
    return provideVideoInfoProvider.get();
  }

  @Override
  public CastContextProvider provideCastContextProvider() {
    return provideCastComponentFactoryProvider.get();
  }

  @Override
  public ScreenAnalytics provideScreenAnalytics() {
    return provideScreenAnalyticsProvider.get();
  }

  @Override
  public OrientationSource provideOrientationSource() {
    return provideOrientationSourceProvider.get();
  }

  @Override
  public CastConfigurationProvider provideCastConfigurationProvider() {
    return provideCastConfigurationProvider.get();
  }

  @Override
  public DownloadManager provideDownloadManager() {
    return provideDownloadManagerProvider.get();
  }

  @Override
  public Cache provideCache() {
    // Returns the Cache that DownloadManager was built on, so callers share its storage.
    return provideCacheFutureProvider.get();
  }

  @Override
  public DownloadContentSourceProvider provideDownloadContentSourceProvider() {
    return provideDownloadContentSourceProvider.get();
  }

  @Override
  public VideoQueueManager provideVideoQueueManager() {
    return provideVideoQueueManagerProvider.get();
  }

  @Override
  public IDataRepository provideDataRepository() {
    return provideDataRepositoryProvider.get();
  }

  @Override
  public AdsFreeRequestIntervalRepository provideAdsFreeRequestIntervalRepository() {
    return provideAdsFreeRequestIntervalRepositoryProvider.get();
  }

  @Override
  public ISubscriptionRepository provideSubscriptionRepository() {
    return provideSubscriptionRepositoryProvider.get();
  }

  @Override
  public ConsumerProvider provideConsumerProvider() {
    return provideConsumerProvider.get();
  }

  @Override
  public ContentSourceProvider provideContentSourceProvider() {
    return provideContentSourceProvider.get();
  }

  @Override
  public AdsFreeAccessProvider provideAdsFreeAccessProvider() {
    return adsFreeAccessProvider.get();
  }

  @Override
  public KetchConsentService ketchService() {
    // Calls the module method directly instead of provideKetchConsentServiceProvider, so each call
    // builds a new consent service. Its inputs, the repository, storage, Ketch provider, ads
    // privacy and app set id service, are the shared cached ones.
    return KetchModule_ProvideKetchConsentServiceFactory.provideKetchConsentService(provideRepositoryProvider.get(), provideKetchStorageProvider.get(), provideKetchProvider.get(), provideAdsPrivacyServiceProvider.get(), provideAppSetIdServiceProvider.get());
  }

  @Override
  public CategoriesLab categoriesLab() {
    return provideCategoriesLabProvider.get();
  }

  @Override
  public UpdateStatusHolder updateStatusHolder() {
    return updateStatusHolderProvider.get();
  }

  @Override
  public UpdateManager updateManager() {
    return updateManagerProvider.get();
  }

  @Override
  public MovieDetailsScreenComponent.Builder movieDetailsScreenComponent() {
    // A new builder per call. Both videoId and channelId must be set before build.
    return new MovieDetailsScreenComponentBuilder();
  }

  @Override
  public SeriesDetailsScreenComponent.Builder seriesDetailsScreenComponent() {
    // A new builder per call. seriesId must be set before build.
    return new SeriesDetailsScreenComponentBuilder();
  }

  @Override
  public KetchSubComponent.Factory ketchSubComponentFactory() {
    // A new factory per call. Each create call on it yields a separate subcomponent with its own
    // cached view-model factory.
    return new KetchSubComponentFactory();
  }

  /**
   * Handles the videoapp MainActivity; the tvapp MainActivity has its own overload further down.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(LeftMenuFragment leftMenuFragment) {
    injectLeftMenuFragment(leftMenuFragment);
  }

  @Override
  public void inject(MovieInfoFragment movieInfoFragment) {
    injectMovieInfoFragment(movieInfoFragment);
  }

  @Override
  public void inject(MovieEpisodesFragment movieEpisodesFragment) {
    injectMovieEpisodesFragment(movieEpisodesFragment);
  }

  @Override
  public void inject(CategoriesLab categoriesLab) {
    // This class has no @Inject-annotated members.
  }

  @Override
  public void inject(PayWallViewModel payWallViewModel) {
    // This class has no @Inject-annotated members.
  }

  /**
   * Delegates to injectDataProvider, which sets the data and cache repositories.
   */
  @Override
  public void inject(DataProvider dataProvider) {
    injectDataProvider(dataProvider);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(AppLoader appLoader) {
    injectAppLoader(appLoader);
  }

  @Override
  public void inject(ChannelDetailsFragment channelDetailsFragment) {
    injectChannelDetailsFragment(channelDetailsFragment);
  }

  @Override
  public void inject(DirectoryFragment directoryFragment) {
    injectDirectoryFragment(directoryFragment);
  }

  @Override
  public void inject(LiveEventInactivePresenter liveEventInactivePresenter) {
    injectLiveEventInactivePresenter(liveEventInactivePresenter);
  }

  @Override
  public void inject(ChannelRowsFragment channelRowsFragment) {
    injectChannelRowsFragment(channelRowsFragment);
  }

  @Override
  public void inject(VideoExampleActivity videoExampleActivity) {
    injectVideoExampleActivity(videoExampleActivity);
  }

  @Override
  public void inject(VideoConsumptionExampleFragment videoConsumptionExampleFragment) {
    injectVideoConsumptionExampleFragment(videoConsumptionExampleFragment);
  }

  /**
   * Overload for the tvapp MainActivity, routed to injectMainActivity2, which uses that class's
   * own members injector.
   */
  @Override
  public void inject(co.cytero.tvapp.ui.MainActivity mainActivity) {
    injectMainActivity2(mainActivity);
  }

  @Override
  public void inject(UserInfoPresenter userInfoPresenter) {
    injectUserInfoPresenter(userInfoPresenter);
  }

  @Override
  public void inject(SignUpFragment signUpFragment) {
    injectSignUpFragment(signUpFragment);
  }

  @Override
  public void inject(EditEmailPresenter editEmailPresenter) {
    injectEditEmailPresenter(editEmailPresenter);
  }

  @Override
  public void inject(EditPasswordPresenter editPasswordPresenter) {
    injectEditPasswordPresenter(editPasswordPresenter);
  }

  @Override
  public void inject(EditDetailsPresenter editDetailsPresenter) {
    injectEditDetailsPresenter(editDetailsPresenter);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    injectSettingsFragment(settingsFragment);
  }

  @Override
  public void inject(EpgStateHandler epgStateHandler) {
    injectEpgStateHandler(epgStateHandler);
  }

  @Override
  public void inject(EpgPresenter epgPresenter) {
    // This class has no @Inject-annotated members.
  }

  @Override
  public void inject(DiscoverFragment discoverFragment) {
    injectDiscoverFragment(discoverFragment);
  }

  @Override
  public void inject(DiscoverModel discoverModel) {
    injectDiscoverModel(discoverModel);
  }

  @Override
  public void inject(DataViewModel dataViewModel) {
    injectDataViewModel(dataViewModel);
  }

  @Override
  public void inject(LandscapeActionBarFragment landscapeActionBarFragment) {
    // This class has no @Inject-annotated members.
  }

  @Override
  public void inject(EmailLoginFragment emailLoginFragment) {
    injectEmailLoginFragment(emailLoginFragment);
  }

  @Override
  public void inject(ResetPasswordFragment resetPasswordFragment) {
    injectResetPasswordFragment(resetPasswordFragment);
  }

  @Override
  public void inject(MovieExtrasFragment movieExtrasFragment) {
    injectMovieExtrasFragment(movieExtrasFragment);
  }

  @Override
  public void inject(VideoInfoPresenter videoInfoPresenter) {
    injectVideoInfoPresenter(videoInfoPresenter);
  }

  @Override
  public void inject(MainRouterMobileImpl mainRouterMobileImpl) {
    injectMainRouterMobileImpl(mainRouterMobileImpl);
  }

  /**
   * BaseActivity's only injected member here is the orientation repository. Subclasses such as
   * SplashActivity get it through the same BaseActivity injector before their own members.
   */
  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  @Override
  public void inject(CyteroApplication cyteroApplication) {
    injectCyteroApplication(cyteroApplication);
  }

  @Override
  public void inject(WelcomeActivity welcomeActivity) {
    injectWelcomeActivity(welcomeActivity);
  }

  /**
   * Overload for the videoapp SettingsFragment; the tvapp SettingsFragment is handled by the
   * overload that calls injectSettingsFragment.
   */
  @Override
  public void inject(co.cytero.videoapp.ui.fragment.SettingsFragment settingsFragment) {
    injectSettingsFragment2(settingsFragment);
  }

  @Override
  public void inject(MainFragment fragment) {
    injectMainFragment(fragment);
  }

  @Override
  public void inject(QualityDialogFragment fragment) {
    injectQualityDialogFragment(fragment);
  }

  /**
   * Handles the mobile KetchFragment. The TV KetchFragment is injected only through
   * KetchSubComponent.
   */
  @Override
  public void inject(KetchFragment fragment) {
    injectKetchFragment(fragment);
  }

  @Override
  public void inject(MyLibraryFragment fragment) {
    // This class has no @Inject-annotated members.
  }

  @Override
  public void inject(EpgFragment fragment) {
    injectEpgFragment(fragment);
  }

  @Override
  public void inject(PowrDownloadService powrDownloadService) {
    injectPowrDownloadService(powrDownloadService);
  }

  @Override
  public void inject(DownloadsActionBottomSheetDialogFragment downloadsActionBottomSheetDialogFragment) {
    injectDownloadsActionBottomSheetDialogFragment(downloadsActionBottomSheetDialogFragment);
  }

  @Override
  public void inject(DownloadConfirmationDialogFragment downloadConfirmationDialogFragment) {
    injectDownloadConfirmationDialogFragment(downloadConfirmationDialogFragment);
  }

  @Override
  public void inject(PasswordRecoveredFragment fragment) {
    injectPasswordRecoveredFragment(fragment);
  }

  @Override
  public void inject(RequiredResetPasswordFragment fragment) {
    injectRequiredResetPasswordFragment(fragment);
  }

  @Override
  public void inject(ParentalGateFragment fragment) {
    injectParentalGateFragment(fragment);
  }

  @Override
  public void inject(EditDetailsFragment fragment) {
    injectEditDetailsFragment(fragment);
  }

  @Override
  public void inject(UserInfoFragment fragment) {
    injectUserInfoFragment(fragment);
  }

  @Override
  public void inject(EditPasswordFragment fragment) {
    injectEditPasswordFragment(fragment);
  }

  @Override
  public void inject(EditEmailFragment fragment) {
    injectEditEmailFragment(fragment);
  }

  @Override
  public void inject(TVPlaybackManager tvPlaybackManager) {
    // TVPlaybackManager receives its members through BasePlaybackManager's injector, the same
    // three that injectBasePlaybackManager sets.
    injectTVPlaybackManager(tvPlaybackManager);
  }

  @Override
  public void inject(BasePlaybackManager basePlaybackManager) {
    injectBasePlaybackManager(basePlaybackManager);
  }

  @Override
  public void inject(ClosedCaptionsViewModel playerSettingsViewModel) {
    // Delegates to injectClosedCaptionsViewModel. The parameter is named playerSettingsViewModel
    // but is typed ClosedCaptionsViewModel.
    injectClosedCaptionsViewModel(playerSettingsViewModel);
  }

  @Override
  public void inject(ExoPlayerContainer exoPlayerContainer) {
    injectExoPlayerContainer(exoPlayerContainer);
  }

  /**
   * The BaseActivity member is set first, then MainActivity's own members. The placeholders
   * processor comes from urlPlaceholdersProcessor(), so each injection receives a newly built
   * play-URL processor, while every other member is a cached shared instance.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    BaseActivity_MembersInjector.injectOrientationRepository(instance, provideOrientationRepositoryProvider.get());
    MainActivity_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    MainActivity_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    MainActivity_MembersInjector.injectMenuRouter(instance, provideMenuRouterProvider.get());
    MainActivity_MembersInjector.injectTaskScheduler(instance, provideTaskManagerProvider.get());
    MainActivity_MembersInjector.injectBillingConfigurationProvider(instance, provideBillingConfigurationProvider.get());
    MainActivity_MembersInjector.injectUrlPlaceholdersProcessor(instance, urlPlaceholdersProcessor());
    MainActivity_MembersInjector.injectUserIdProvider(instance, provideUserIdProvider.get());
    MainActivity_MembersInjector.injectAdsPrivacyService(instance, provideAdsPrivacyServiceProvider.get());
    MainActivity_MembersInjector.injectAnonymousUserIdProvider(instance, provideAnonymousUserIdProvider.get());
    return instance;
  }

  /**
   * LeftMenuFragment receives the phone auth interactor plus the subscription, billing-config,
   * remote config, consumer, Ketch, ads privacy and settings objects, all cached.
   */
  private LeftMenuFragment injectLeftMenuFragment(LeftMenuFragment instance) {
    LeftMenuFragment_MembersInjector.injectInteractor(instance, provideAuthInteractorPhoneProvider.get());
    LeftMenuFragment_MembersInjector.injectSubscriptionRepository(instance, provideSubscriptionRepositoryProvider.get());
    LeftMenuFragment_MembersInjector.injectBillingConfigurationProvider(instance, provideBillingConfigurationProvider.get());
    LeftMenuFragment_MembersInjector.injectRemoteConfig(instance, provideRemoteConfigProvider.get());
    LeftMenuFragment_MembersInjector.injectConsumerProvider(instance, provideConsumerProvider.get());
    LeftMenuFragment_MembersInjector.injectKetchProvider(instance, provideKetchProvider.get());
    LeftMenuFragment_MembersInjector.injectAdsPrivacyService(instance, provideAdsPrivacyServiceProvider.get());
    LeftMenuFragment_MembersInjector.injectAppSettings(instance, provideApplicationSettingsProvider.get());
    return instance;
  }

  /**
   * The movie info screen receives nine cached objects. Among them are the series repository and
   * the download repository, the same ones MovieEpisodesFragment gets.
   */
  private MovieInfoFragment injectMovieInfoFragment(MovieInfoFragment instance) {
    MovieInfoFragment_MembersInjector.injectCacheRepository(instance, provideCacheRepositoryProvider.get());
    MovieInfoFragment_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    MovieInfoFragment_MembersInjector.injectSeriesRepository(instance, provideSeriesRepositoryProvider.get());
    MovieInfoFragment_MembersInjector.injectHistoryProgressRepository(instance, provideHistoryProgressRepositoryProvider.get());
    MovieInfoFragment_MembersInjector.injectWatchLaterSource(instance, provideWatchLaterSourceProvider.get());
    MovieInfoFragment_MembersInjector.injectPermissionsProvider(instance, providePermissionProvider.get());
    MovieInfoFragment_MembersInjector.injectDownloadRepository(instance, downloadRepositoryProvider.get());
    MovieInfoFragment_MembersInjector.injectSessionSource(instance, provideSessionTypeSourceProvider.get());
    MovieInfoFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private MovieEpisodesFragment injectMovieEpisodesFragment(MovieEpisodesFragment instance) {
    MovieEpisodesFragment_MembersInjector.injectCacheRepository(instance, provideCacheRepositoryProvider.get());
    MovieEpisodesFragment_MembersInjector.injectDataRepository(instance, provideDataRepositoryProvider.get());
    MovieEpisodesFragment_MembersInjector.injectMenuRouter(instance, provideMenuRouterProvider.get());
    MovieEpisodesFragment_MembersInjector.injectSeriesRepository(instance, provideSeriesRepositoryProvider.get());
    MovieEpisodesFragment_MembersInjector.injectSchedulersSet(instance, provideSchedulersSetProvider.get());
    MovieEpisodesFragment_MembersInjector.injectStringResources(instance, provideStringResourcesProvider.get());
    MovieEpisodesFragment_MembersInjector.injectDownloadRepository(instance, downloadRepositoryProvider.get());
    return instance;
  }

  private DataProvider injectDataProvider(DataProvider instance) {
    DataProvider_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    DataProvider_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  /**
   * Getting the ApplicationInitializer and the UpdateManager here builds their full input chains.
   * The first SplashActivity injection is therefore where most of the shared graph is constructed.
   */
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    BaseActivity_MembersInjector.injectOrientationRepository(instance, provideOrientationRepositoryProvider.get());
    SplashActivity_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    SplashActivity_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    SplashActivity_MembersInjector.injectMSubscriptionRepository(instance, provideSubscriptionRepositoryProvider.get());
    SplashActivity_MembersInjector.injectApplicationInitializer(instance, provideApplicationInitializerProvider.get());
    SplashActivity_MembersInjector.injectMHistoryProgressRepository(instance, provideHistoryProgressRepositoryProvider.get());
    SplashActivity_MembersInjector.injectBillingConfigurationProvider(instance, provideBillingConfigurationProvider.get());
    SplashActivity_MembersInjector.injectDidomiProvider(instance, provideDidomiInitializerProvider.get());
    SplashActivity_MembersInjector.injectAppSettings(instance, provideApplicationSettingsProvider.get());
    SplashActivity_MembersInjector.injectUpdateManager(instance, updateManagerProvider.get());
    return instance;
  }

  private AppLoader injectAppLoader(AppLoader instance) {
    AppLoader_MembersInjector.injectCacheRepository(instance, provideCacheRepositoryProvider.get());
    AppLoader_MembersInjector.injectRepository(instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * Receives a new ChannelViewModelFactory and a new artwork-flavored placeholders processor on
   * each injection. All other members are cached shared objects.
   */
  private ChannelDetailsFragment injectChannelDetailsFragment(ChannelDetailsFragment instance) {
    ChannelDetailsFragment_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    ChannelDetailsFragment_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    ChannelDetailsFragment_MembersInjector.injectChannelDataSource(instance, channelDataSourceProvider.get());
    ChannelDetailsFragment_MembersInjector.injectChannelViewModelFactory(instance, channelViewModelFactory());
    ChannelDetailsFragment_MembersInjector.injectMenuRouter(instance, provideMenuRouterProvider.get());
    ChannelDetailsFragment_MembersInjector.injectUserIdProvider(instance, provideUserIdProvider.get());
    ChannelDetailsFragment_MembersInjector.injectUrlPlaceholdersProcessor(instance, artworkUrlPlaceholdersUrlPlaceholdersProcessor());
    ChannelDetailsFragment_MembersInjector.injectPermissionsProvider(instance, providePermissionProvider.get());
    ChannelDetailsFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private DirectoryFragment injectDirectoryFragment(DirectoryFragment instance) {
    DirectoryFragment_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    DirectoryFragment_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    DirectoryFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  /**
   * Presenter members include the shared PrepareManager, which the playback managers and
   * DataViewModel also hold.
   */
  private LiveEventInactivePresenter injectLiveEventInactivePresenter(
      LiveEventInactivePresenter instance) {
    LiveEventInactivePresenter_MembersInjector.injectCacheRepository(instance, provideCacheRepositoryProvider.get());
    LiveEventInactivePresenter_MembersInjector.injectPrepareManager(instance, providePrepareManagerProvider.get());
    LiveEventInactivePresenter_MembersInjector.injectBillingConfigProvider(instance, provideBillingConfigurationProvider.get());
    LiveEventInactivePresenter_MembersInjector.injectAppSettings(instance, provideApplicationSettingsProvider.get());
    LiveEventInactivePresenter_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private ChannelRowsFragment injectChannelRowsFragment(ChannelRowsFragment instance) {
    ChannelRowsFragment_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    ChannelRowsFragment_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    ChannelRowsFragment_MembersInjector.injectMenuRouter(instance, provideMenuRouterProvider.get());
    ChannelRowsFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    ChannelRowsFragment_MembersInjector.injectCategoriesLab(instance, provideCategoriesLabProvider.get());
    return instance;
  }

  /**
   * VideoExampleActivity takes the cached ads manager, the same one CategoriesLab and the playback
   * managers use.
   */
  private VideoExampleActivity injectVideoExampleActivity(VideoExampleActivity instance) {
    VideoExampleActivity_MembersInjector.injectAdsManager(instance, provideAdsManagerProvider.get());
    VideoExampleActivity_MembersInjector.injectCacheRepository(instance, provideCacheRepositoryProvider.get());
    VideoExampleActivity_MembersInjector.injectAppSettings(instance, provideApplicationSettingsProvider.get());
    return instance;
  }

  /**
   * Eleven members, including the queue manager and the playback lifecycle holder. All are cached,
   * so the fragment shares them with every other user.
   */
  private VideoConsumptionExampleFragment injectVideoConsumptionExampleFragment(
      VideoConsumptionExampleFragment instance) {
    VideoConsumptionExampleFragment_MembersInjector.injectMAdsManager(instance, provideAdsManagerProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectBundleDelegate(instance, provideBundleDelegateProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectWatchLaterSource(instance, provideWatchLaterSourceProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectSessionSource(instance, provideSessionTypeSourceProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectPlaybackActivityLifecycleHolder(instance, provideActivityLifecycleHolderProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectHistoryProgressRepository(instance, provideHistoryProgressRepositoryProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectVideoQueueManager(instance, provideVideoQueueManagerProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectSchedulers(instance, provideSchedulersSetProvider.get());
    return instance;
  }

  /**
   * Sets the tvapp MainActivity's six members, including the playback analytics instance built on
   * the shared Tracker.
   */
  private co.cytero.tvapp.ui.MainActivity injectMainActivity2(co.cytero.tvapp.ui.MainActivity instance) {
    co.cytero.tvapp.ui.MainActivity_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    co.cytero.tvapp.ui.MainActivity_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    co.cytero.tvapp.ui.MainActivity_MembersInjector.injectBundleDelegate(instance, provideBundleDelegateProvider.get());
    co.cytero.tvapp.ui.MainActivity_MembersInjector.injectMenuRouter(instance, provideMenuRouterProvider.get());
    co.cytero.tvapp.ui.MainActivity_MembersInjector.injectTaskScheduler(instance, provideTaskManagerProvider.get());
    co.cytero.tvapp.ui.MainActivity_MembersInjector.injectPlaybackAnalytics(instance, providePlaybackAnalyticsProvider.get());
    return instance;
  }

  private UserInfoPresenter injectUserInfoPresenter(UserInfoPresenter instance) {
    UserInfoPresenter_MembersInjector.injectCacheRepository(instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  private SignUpFragment injectSignUpFragment(SignUpFragment instance) {
    SignUpFragment_MembersInjector.injectAuthInteractorPhone(instance, provideAuthInteractorPhoneProvider.get());
    SignUpFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private EditEmailPresenter injectEditEmailPresenter(EditEmailPresenter instance) {
    EditEmailPresenter_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private EditPasswordPresenter injectEditPasswordPresenter(EditPasswordPresenter instance) {
    EditPasswordPresenter_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private EditDetailsPresenter injectEditDetailsPresenter(EditDetailsPresenter instance) {
    EditDetailsPresenter_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * The tvapp SettingsFragment receives the TV auth interactor plus the subscription, purchase,
   * consumer, Ketch, billing, settings and analytics objects.
   */
  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    SettingsFragment_MembersInjector.injectAuthInteractor(instance, provideAuthInteractorTvProvider.get());
    SettingsFragment_MembersInjector.injectSchedulers(instance, provideSchedulersSetProvider.get());
    SettingsFragment_MembersInjector.injectSubscriptionRepository(instance, provideSubscriptionRepositoryProvider.get());
    SettingsFragment_MembersInjector.injectPurchaseService(instance, providePurchaseServiceProvider.get());
    SettingsFragment_MembersInjector.injectConsumerProvider(instance, provideConsumerProvider.get());
    SettingsFragment_MembersInjector.injectKetchProvider(instance, provideKetchProvider.get());
    SettingsFragment_MembersInjector.injectBilling(instance, provideBillingProvider.get());
    SettingsFragment_MembersInjector.injectAppSettings(instance, provideApplicationSettingsProvider.get());
    SettingsFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private EpgStateHandler injectEpgStateHandler(EpgStateHandler instance) {
    EpgStateHandler_MembersInjector.injectAnalytics(instance, provideEpgAnalyticsProvider.get());
    EpgStateHandler_MembersInjector.injectEpgHistoryService(instance, provideEpgHistoryProvider.get());
    return instance;
  }

  /**
   * Receives a new DiscoverViewModelFactory per injection. The accessibility provider, download
   * repository and channel data source are shared cached instances.
   */
  private DiscoverFragment injectDiscoverFragment(DiscoverFragment instance) {
    DiscoverFragment_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    DiscoverFragment_MembersInjector.injectDiscoverViewModelFactory(instance, discoverViewModelFactory());
    DiscoverFragment_MembersInjector.injectTouchExplorationStateProvider(instance, provideAccessibilityStateProvider.get());
    DiscoverFragment_MembersInjector.injectMenuRouter(instance, provideMenuRouterProvider.get());
    DiscoverFragment_MembersInjector.injectSessionSource(instance, provideSessionTypeSourceProvider.get());
    DiscoverFragment_MembersInjector.injectDownloadRepository(instance, downloadRepositoryProvider.get());
    DiscoverFragment_MembersInjector.injectChannelDataSource(instance, channelDataSourceProvider.get());
    DiscoverFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    DiscoverFragment_MembersInjector.injectPermissionsProvider(instance, providePermissionProvider.get());
    return instance;
  }

  private DiscoverModel injectDiscoverModel(DiscoverModel instance) {
    DiscoverModel_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  /**
   * DataViewModel shares the data repository and the PrepareManager with the rest of the graph.
   */
  private DataViewModel injectDataViewModel(DataViewModel instance) {
    DataViewModel_MembersInjector.injectDataRepository(instance, provideDataRepositoryProvider.get());
    DataViewModel_MembersInjector.injectPrepareManager(instance, providePrepareManagerProvider.get());
    return instance;
  }

  private EmailLoginFragment injectEmailLoginFragment(EmailLoginFragment instance) {
    EmailLoginFragment_MembersInjector.injectAuthInteractorPhone(instance, provideAuthInteractorPhoneProvider.get());
    EmailLoginFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private ResetPasswordFragment injectResetPasswordFragment(ResetPasswordFragment instance) {
    ResetPasswordFragment_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    ResetPasswordFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private MovieExtrasFragment injectMovieExtrasFragment(MovieExtrasFragment instance) {
    MovieExtrasFragment_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    MovieExtrasFragment_MembersInjector.injectMenuRouter(instance, provideMenuRouterProvider.get());
    return instance;
  }

  private VideoInfoPresenter injectVideoInfoPresenter(VideoInfoPresenter instance) {
    VideoInfoPresenter_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    VideoInfoPresenter_MembersInjector.injectMDataRepository(instance, provideDataRepositoryProvider.get());
    VideoInfoPresenter_MembersInjector.injectSchedulers(instance, provideSchedulersSetProvider.get());
    VideoInfoPresenter_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private MainRouterMobileImpl injectMainRouterMobileImpl(MainRouterMobileImpl instance) {
    MainRouterMobileImpl_MembersInjector.injectMCacheRepository(instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectOrientationRepository(instance, provideOrientationRepositoryProvider.get());
    return instance;
  }

  /**
   * The application receives the remote config and the AdsSdk. Getting the AdsSdk here runs its
   * cached factory once.
   */
  private CyteroApplication injectCyteroApplication(CyteroApplication instance) {
    CyteroApplication_MembersInjector.injectRemoteConfig(instance, provideRemoteConfigProvider.get());
    CyteroApplication_MembersInjector.injectAdsSdk(instance, provideAdsSdkProvider.get());
    return instance;
  }

  private WelcomeActivity injectWelcomeActivity(WelcomeActivity instance) {
    BaseActivity_MembersInjector.injectOrientationRepository(instance, provideOrientationRepositoryProvider.get());
    WelcomeActivity_MembersInjector.injectRemoteConfig(instance, provideRemoteConfigProvider.get());
    WelcomeActivity_MembersInjector.injectConsumerProvider(instance, provideConsumerProvider.get());
    WelcomeActivity_MembersInjector.injectTouchExplorationStateProvider(instance, provideAccessibilityStateProvider.get());
    WelcomeActivity_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  /**
   * The videoapp SettingsFragment gets a newly built PermissionsViewModel.Factory on each
   * injection, plus the shared permissions service and twelve other cached members.
   */
  private co.cytero.videoapp.ui.fragment.SettingsFragment injectSettingsFragment2(
      co.cytero.videoapp.ui.fragment.SettingsFragment instance) {
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectRemoteConfig(instance, provideRemoteConfigProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectPlaybackBackgroundSettingsProvider(instance, providePlaybackBackgroundSettingsProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectAutoPlaySettingProvider(instance, provideAutoPlaySettingProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectPermissionsViewModelFactory(instance, permissionsViewModelFactory());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectPermissionsService(instance, providePermissionsServiceProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectSessionTypeSource(instance, provideSessionTypeSourceProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectSchedulersSet(instance, provideSchedulersSetProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectSubscriptionRepository(instance, provideSubscriptionRepositoryProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectConsumerProvider(instance, provideConsumerProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectPurchaseService(instance, providePurchaseServiceProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectBilling(instance, provideBillingProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectAppSettings(instance, provideApplicationSettingsProvider.get());
    co.cytero.videoapp.ui.fragment.SettingsFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  /**
   * MainFragment shares CategoriesLab with ChannelRowsFragment.
   */
  private MainFragment injectMainFragment(MainFragment instance) {
    MainFragment_MembersInjector.injectSchedulers(instance, provideSchedulersSetProvider.get());
    MainFragment_MembersInjector.injectCategoriesLab(instance, provideCategoriesLabProvider.get());
    return instance;
  }

  private QualityDialogFragment injectQualityDialogFragment(QualityDialogFragment instance) {
    QualityDialogFragment_MembersInjector.injectQualitySource(instance, provideQualitiesProvider.get());
    return instance;
  }

  /**
   * The mobile KetchFragment takes the SingleCheck-cached storage and ads privacy service, plus
   * the cached app set id service and schedulers.
   */
  private KetchFragment injectKetchFragment(KetchFragment instance) {
    KetchFragment_MembersInjector.injectStorage(instance, provideKetchStorageProvider.get());
    KetchFragment_MembersInjector.injectAdsPrivacyService(instance, provideAdsPrivacyServiceProvider.get());
    KetchFragment_MembersInjector.injectAppSetIdService(instance, provideAppSetIdServiceProvider.get());
    KetchFragment_MembersInjector.injectSchedulers(instance, provideSchedulersSetProvider.get());
    return instance;
  }

  private EpgFragment injectEpgFragment(EpgFragment instance) {
    // A new AdmobBannerController.Factory is created with its no-argument constructor on each
    // injection; no provider is involved.
    EpgFragment_MembersInjector.injectBannerViewControllerFactory(instance, new AdmobBannerController.Factory());
    EpgFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private PowrDownloadService injectPowrDownloadService(PowrDownloadService instance) {
    // The download service receives the same media3 DownloadManager that PowrDownloadManager
    // wraps.
    PowrDownloadService_MembersInjector.injectMediaDownloadManager(instance, provideDownloadManagerProvider.get());
    return instance;
  }

  private DownloadsActionBottomSheetDialogFragment injectDownloadsActionBottomSheetDialogFragment(
      DownloadsActionBottomSheetDialogFragment instance) {
    DownloadsActionBottomSheetDialogFragment_MembersInjector.injectDownloadService(instance, provideDownloadServiceProvider.get());
    DownloadsActionBottomSheetDialogFragment_MembersInjector.injectSchedulers(instance, provideSchedulersSetProvider.get());
    // Receives the disposables field itself, the object passed to Factory.create.
    DownloadsActionBottomSheetDialogFragment_MembersInjector.injectAppDisposable(instance, disposables);
    return instance;
  }

  private DownloadConfirmationDialogFragment injectDownloadConfirmationDialogFragment(
      DownloadConfirmationDialogFragment instance) {
    // Shares the cached download repository with the screens and the context menu.
    DownloadConfirmationDialogFragment_MembersInjector.injectDownloadRepository(instance, downloadRepositoryProvider.get());
    return instance;
  }

  private PasswordRecoveredFragment injectPasswordRecoveredFragment(PasswordRecoveredFragment instance) {
    PasswordRecoveredFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private RequiredResetPasswordFragment injectRequiredResetPasswordFragment(
      RequiredResetPasswordFragment instance) {
    RequiredResetPasswordFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private ParentalGateFragment injectParentalGateFragment(ParentalGateFragment instance) {
    ParentalGateFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private EditDetailsFragment injectEditDetailsFragment(EditDetailsFragment instance) {
    EditDetailsFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private UserInfoFragment injectUserInfoFragment(UserInfoFragment instance) {
    UserInfoFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private EditPasswordFragment injectEditPasswordFragment(EditPasswordFragment instance) {
    EditPasswordFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  private EditEmailFragment injectEditEmailFragment(EditEmailFragment instance) {
    EditEmailFragment_MembersInjector.injectScreenAnalytics(instance, provideScreenAnalyticsProvider.get());
    return instance;
  }

  /**
   * Only members declared through BasePlaybackManager's injector are set: prepare manager, ads
   * manager and history repository.
   */
  private TVPlaybackManager injectTVPlaybackManager(TVPlaybackManager instance) {
    BasePlaybackManager_MembersInjector.injectMPrepareManager(instance, providePrepareManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMAdsManager(instance, provideAdsManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMHistoryRepository(instance, provideHistoryProgressRepositoryProvider.get());
    return instance;
  }

  private BasePlaybackManager injectBasePlaybackManager(BasePlaybackManager instance) {
    BasePlaybackManager_MembersInjector.injectMPrepareManager(instance, providePrepareManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMAdsManager(instance, provideAdsManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMHistoryRepository(instance, provideHistoryProgressRepositoryProvider.get());
    return instance;
  }

  private ClosedCaptionsViewModel injectClosedCaptionsViewModel(
      ClosedCaptionsViewModel instance) {
    // The closed-captions manager is cached, so this view model and every ExoPlayerContainer hold
    // the same manager.
    ClosedCaptionsViewModel_MembersInjector.injectClosedCaptionsManager(instance, provideClosedCaptionsManagerProvider.get());
    return instance;
  }

  private ExoPlayerContainer injectExoPlayerContainer(ExoPlayerContainer instance) {
    ExoPlayerContainer_MembersInjector.injectClosedCaptionManager(instance, provideClosedCaptionsManagerProvider.get());
    return instance;
  }

  /**
   * Stateless entry point. Each create call returns a new component with its own providers.
   */
  private static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(Context context, GlobalDisposable disposables) {
      // Both inputs are checked here, so a null one throws NullPointerException at creation rather
      // than on a later get deep inside the graph.
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(disposables);
      return new DaggerAppComponent(context, disposables);
    }
  }

  /**
   * Non-static inner class, so its wiring reads the parent component's providers directly. Its own
   * DoubleCheck providers cache per subcomponent, so each series screen component gets its own
   * repository and view model.
   */
  private final class SeriesDetailsScreenComponentImpl implements SeriesDetailsScreenComponent {
    private Provider<VideoId> seriesIdProvider;

    private Provider<SeriesDetailsRepository> provideSeriesRepositoryProvider;

    private Provider<SeriesDetailsViewModel> provideViewModelProvider;

    /**
     * The module and the id come from the builder's build call. The constructor only delegates the
     * wiring to initialize.
     */
    private SeriesDetailsScreenComponentImpl(
        SeriesDetailsScreenModule seriesDetailsScreenModuleParam, VideoId seriesIdParam) {

      initialize(seriesDetailsScreenModuleParam, seriesIdParam);
    }

    private void initialize(final SeriesDetailsScreenModule seriesDetailsScreenModuleParam,
        final VideoId seriesIdParam) {
      // Wraps the series id so the view-model factory can take it as a Provider.
      this.seriesIdProvider = InstanceFactory.create(seriesIdParam);
      // The outer provider is qualified with DaggerAppComponent.this because this class declares
      // its own field of the same name, which would otherwise shadow it.
      // provideDataRepositoryProvider has no such field here, so it resolves to the parent's.
      this.provideSeriesRepositoryProvider = DoubleCheck.provider(SeriesDetailsScreenModule_ProvideSeriesRepositoryFactory.create(seriesDetailsScreenModuleParam, provideDataRepositoryProvider, DaggerAppComponent.this.provideSeriesRepositoryProvider));
      // The unqualified provideSeriesRepositoryProvider here is the inner SeriesDetailsRepository,
      // while the history and cache providers are the parent's shared ones.
      this.provideViewModelProvider = DoubleCheck.provider(SeriesDetailsScreenModule_ProvideViewModelFactory.create(seriesDetailsScreenModuleParam, seriesIdProvider, provideSeriesRepositoryProvider, provideHistoryProgressRepositoryProvider, provideCacheRepositoryProvider));
    }

    @Override
    public SeriesDetailsViewModel getViewModel() {
      // The cached view model is returned on every call to this subcomponent; a new subcomponent
      // builds a new one.
      return provideViewModelProvider.get();
    }
  }

  /**
   * Holds the series id until build. A builder can be reused, and each build call creates a fresh
   * subcomponent and module.
   */
  private final class SeriesDetailsScreenComponentBuilder implements SeriesDetailsScreenComponent.Builder {
    private VideoId seriesId;

    @Override
    public SeriesDetailsScreenComponentBuilder seriesId(VideoId seriesId) {
      // A null id throws NullPointerException at once, so build never sees a null that was passed
      // in.
      this.seriesId = Preconditions.checkNotNull(seriesId);
      return this;
    }

    @Override
    public SeriesDetailsScreenComponent build() {
      // If seriesId was never set, this throws IllegalStateException instead of building a
      // component with no id.
      Preconditions.checkBuilderRequirement(seriesId, VideoId.class);
      return new SeriesDetailsScreenComponentImpl(new SeriesDetailsScreenModule(), seriesId);
    }
  }

  /**
   * Inner class that reuses the parent's data, history and cache providers and caches its own
   * movie repository and view model per instance.
   */
  private final class MovieDetailsScreenComponentImpl implements MovieDetailsScreenComponent {
    private Provider<VideoId> videoIdProvider;

    private Provider<MovieDetailsRepository> provideMovieRepositoryProvider;

    private Provider<MovieDetailsViewModel> provideViewModelProvider;

    private MovieDetailsScreenComponentImpl(MovieDetailsScreenModule movieDetailsScreenModuleParam,
        VideoId videoIdParam, ChannelId channelId) {

      initialize(movieDetailsScreenModuleParam, videoIdParam, channelId);
    }

    private void initialize(final MovieDetailsScreenModule movieDetailsScreenModuleParam,
        final VideoId videoIdParam, final ChannelId channelId) {
      this.videoIdProvider = InstanceFactory.create(videoIdParam);
      // The movie repository is built from the parent's data repository only and cached for this
      // subcomponent.
      this.provideMovieRepositoryProvider = DoubleCheck.provider(MovieDetailsScreenModule_ProvideMovieRepositoryFactory.create(movieDetailsScreenModuleParam, provideDataRepositoryProvider));
      // The view model takes the video id, this subcomponent's repository and the parent's history
      // and cache repositories.
      this.provideViewModelProvider = DoubleCheck.provider(MovieDetailsScreenModule_ProvideViewModelFactory.create(movieDetailsScreenModuleParam, videoIdProvider, provideMovieRepositoryProvider, provideHistoryProgressRepositoryProvider, provideCacheRepositoryProvider));
    }

    @Override
    public MovieDetailsViewModel getViewModel() {
      // Same cached view model on every call for this subcomponent.
      return provideViewModelProvider.get();
    }
  }

  private final class MovieDetailsScreenComponentBuilder implements MovieDetailsScreenComponent.Builder {
    private VideoId videoId;

    private ChannelId channelId;

    @Override
    public MovieDetailsScreenComponentBuilder videoId(VideoId videoId) {
      // A null video id throws NullPointerException immediately.
      this.videoId = Preconditions.checkNotNull(videoId);
      return this;
    }

    @Override
    public MovieDetailsScreenComponentBuilder channelId(ChannelId channelId) {
      // A null channel id throws NullPointerException immediately.
      this.channelId = Preconditions.checkNotNull(channelId);
      return this;
    }

    @Override
    public MovieDetailsScreenComponent build() {
      // build requires both ids. Whichever one was never set makes it throw IllegalStateException,
      // videoId being checked first.
      Preconditions.checkBuilderRequirement(videoId, VideoId.class);
      Preconditions.checkBuilderRequirement(channelId, ChannelId.class);
      return new MovieDetailsScreenComponentImpl(new MovieDetailsScreenModule(), videoId, channelId);
    }
  }

  /**
   * Inner class for the TV Ketch screen. Each instance caches one view-model factory built from
   * the parent's disposables, consent service provider, Ketch provider, ads privacy, app set id
   * and schedulers.
   */
  private final class KetchSubComponentImpl implements KetchSubComponent {
    private Provider<KetchViewModel.Factory> provideTvViewModelFactoryProvider;

    private KetchSubComponentImpl() {

      initialize();
    }

    private void initialize() {
      // The consent service is passed as the parent's bare provider. This cached factory therefore
      // decides when consent services are built, and they are separate from those made by
      // ketchService().
      this.provideTvViewModelFactoryProvider = DoubleCheck.provider(KetchScreenModule_ProvideTvViewModelFactoryFactory.create(disposablesProvider, provideKetchConsentServiceProvider, provideKetchProvider, provideAdsPrivacyServiceProvider, provideAppSetIdServiceProvider, provideSchedulersSetProvider));
    }

    @Override
    public void inject(tv.powr.privacy.ketch.ui.tv.KetchFragment fragment) {
      // Injects the TV KetchFragment, a different class from the mobile KetchFragment the parent
      // handles.
      injectKetchFragment(fragment);
    }

    private tv.powr.privacy.ketch.ui.tv.KetchFragment injectKetchFragment(tv.powr.privacy.ketch.ui.tv.KetchFragment instance) {
      tv.powr.privacy.ketch.ui.tv.KetchFragment_MembersInjector.injectFactory(instance, provideTvViewModelFactoryProvider.get());
      return instance;
    }
  }

  /**
   * Each create call yields a new KetchSubComponentImpl with its own cached view-model factory.
   */
  private final class KetchSubComponentFactory implements KetchSubComponent.Factory {
    @Override
    public KetchSubComponent create() {
      return new KetchSubComponentImpl();
    }
  }
}
