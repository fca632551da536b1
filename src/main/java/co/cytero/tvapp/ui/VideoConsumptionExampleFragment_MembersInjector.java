/*
 * Copies eleven dependencies from providers into fields of a VideoConsumptionExampleFragment that
 * was built elsewhere. Providers come in through the constructor or the static create factory and
 * are kept in final fields. injectMembers then calls get on each provider and passes the result to
 * a matching static inject method that writes one field. The static methods also work alone, so a
 * caller can set a single field without building the whole injector.
 */
package co.cytero.tvapp.ui;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.playback.data.PlaybackActivityLifecycleHolder;
import co.cytero.core.data.watchlater.WatchLaterSource;
import co.cytero.tvapp.domain.bundle.BundleDelegate;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

import tv.powr.playback.queue.VideoQueueManager;

/**
 * The suppressed warnings cover unchecked and raw use of the generic Provider and MembersInjector
 * types; they change nothing at runtime.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VideoConsumptionExampleFragment_MembersInjector implements MembersInjector<VideoConsumptionExampleFragment> {
  // Each provider field is read only in injectMembers. Its get is called once per injection, so
  // whether the fragment receives a shared or a fresh object is decided by the provider, not here.
  private final Provider<IAdsManager> mAdsManagerProvider;

  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<BundleDelegate> bundleDelegateProvider;

  private final Provider<WatchLaterSource> watchLaterSourceProvider;

  private final Provider<SessionTypeSource> sessionSourceProvider;

  private final Provider<PlaybackActivityLifecycleHolder> playbackActivityLifecycleHolderProvider;

  private final Provider<ScreenAnalytics> screenAnalyticsProvider;

  private final Provider<IHistoryProgressRepository> historyProgressRepositoryProvider;

  private final Provider<VideoQueueManager> videoQueueManagerProvider;

  private final Provider<SchedulersSet> schedulersProvider;

  // Stores the providers as given, without null checks. A null provider fails only later, when
  // injectMembers calls get on it.
  public VideoConsumptionExampleFragment_MembersInjector(
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<BundleDelegate> bundleDelegateProvider,
      Provider<WatchLaterSource> watchLaterSourceProvider,
      Provider<SessionTypeSource> sessionSourceProvider,
      Provider<PlaybackActivityLifecycleHolder> playbackActivityLifecycleHolderProvider,
      Provider<ScreenAnalytics> screenAnalyticsProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider,
      Provider<VideoQueueManager> videoQueueManagerProvider,
      Provider<SchedulersSet> schedulersProvider) {
    this.mAdsManagerProvider = mAdsManagerProvider;
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.bundleDelegateProvider = bundleDelegateProvider;
    this.watchLaterSourceProvider = watchLaterSourceProvider;
    this.sessionSourceProvider = sessionSourceProvider;
    this.playbackActivityLifecycleHolderProvider = playbackActivityLifecycleHolderProvider;
    this.screenAnalyticsProvider = screenAnalyticsProvider;
    this.historyProgressRepositoryProvider = historyProgressRepositoryProvider;
    this.videoQueueManagerProvider = videoQueueManagerProvider;
    this.schedulersProvider = schedulersProvider;
  }

  // Takes the same parameters in the same order as the constructor. Because all eleven provider
  // types differ, passing them in the wrong order fails to compile.
  public static MembersInjector<VideoConsumptionExampleFragment> create(
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<BundleDelegate> bundleDelegateProvider,
      Provider<WatchLaterSource> watchLaterSourceProvider,
      Provider<SessionTypeSource> sessionSourceProvider,
      Provider<PlaybackActivityLifecycleHolder> playbackActivityLifecycleHolderProvider,
      Provider<ScreenAnalytics> screenAnalyticsProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider,
      Provider<VideoQueueManager> videoQueueManagerProvider,
      Provider<SchedulersSet> schedulersProvider) {
    return new VideoConsumptionExampleFragment_MembersInjector(mAdsManagerProvider, mCacheRepositoryProvider, mDataRepositoryProvider, bundleDelegateProvider, watchLaterSourceProvider, sessionSourceProvider, playbackActivityLifecycleHolderProvider, screenAnalyticsProvider, historyProgressRepositoryProvider, videoQueueManagerProvider, schedulersProvider);
  }

  // Sets fields in a fixed order, ads manager first and schedulers last. If one get throws, the
  // fields after it stay unset while those before it keep their new values.
  @Override
  public void injectMembers(VideoConsumptionExampleFragment instance) {
    injectMAdsManager(instance, mAdsManagerProvider.get());
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectBundleDelegate(instance, bundleDelegateProvider.get());
    injectWatchLaterSource(instance, watchLaterSourceProvider.get());
    injectSessionSource(instance, sessionSourceProvider.get());
    injectPlaybackActivityLifecycleHolder(instance, playbackActivityLifecycleHolderProvider.get());
    injectScreenAnalytics(instance, screenAnalyticsProvider.get());
    injectHistoryProgressRepository(instance, historyProgressRepositoryProvider.get());
    injectVideoQueueManager(instance, videoQueueManagerProvider.get());
    injectSchedulers(instance, schedulersProvider.get());
  }

  // Writes the field directly, so the fragment's field must be visible from this package. It
  // replaces any earlier value, and a null argument is stored as null.
  public static void injectMAdsManager(VideoConsumptionExampleFragment instance,
      IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }

  public static void injectMCacheRepository(VideoConsumptionExampleFragment instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(VideoConsumptionExampleFragment instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectBundleDelegate(VideoConsumptionExampleFragment instance,
      BundleDelegate bundleDelegate) {
    instance.bundleDelegate = bundleDelegate;
  }

  public static void injectWatchLaterSource(VideoConsumptionExampleFragment instance,
      WatchLaterSource watchLaterSource) {
    instance.watchLaterSource = watchLaterSource;
  }

  public static void injectSessionSource(VideoConsumptionExampleFragment instance,
      SessionTypeSource sessionSource) {
    instance.sessionSource = sessionSource;
  }

  public static void injectPlaybackActivityLifecycleHolder(
      VideoConsumptionExampleFragment instance,
      PlaybackActivityLifecycleHolder playbackActivityLifecycleHolder) {
    instance.playbackActivityLifecycleHolder = playbackActivityLifecycleHolder;
  }

  public static void injectScreenAnalytics(VideoConsumptionExampleFragment instance,
      ScreenAnalytics screenAnalytics) {
    instance.screenAnalytics = screenAnalytics;
  }

  public static void injectHistoryProgressRepository(VideoConsumptionExampleFragment instance,
      IHistoryProgressRepository historyProgressRepository) {
    instance.historyProgressRepository = historyProgressRepository;
  }

  public static void injectVideoQueueManager(VideoConsumptionExampleFragment instance,
      VideoQueueManager videoQueueManager) {
    instance.videoQueueManager = videoQueueManager;
  }

  // Like the other static inject methods, it can be called on its own, for example to put a
  // different SchedulersSet on one fragment.
  public static void injectSchedulers(VideoConsumptionExampleFragment instance,
      SchedulersSet schedulers) {
    instance.schedulers = schedulers;
  }
}
