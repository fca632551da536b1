/*
 * Fills MainActivity's six injected fields from providers, making one get call per field on each
 * injectMembers call. The static create factory builds the injector from those providers, and each
 * static inject method writes one field so it can also be used on its own. The writes are direct
 * field assignments, so the activity fields must stay non-private and visible from this package.
 */
package co.cytero.tvapp.ui;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.PlaybackAnalytics;
import co.cytero.tvapp.domain.bundle.BundleDelegate;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;
import co.cytero.videoapp.ui.viewmodel.worker.TaskScheduler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * One provider per injected field; each is asked for a value on every injection, so whether
   * instances are shared depends on how the provider is scoped.
   */
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<BundleDelegate> bundleDelegateProvider;

  private final Provider<MenuRouter> menuRouterProvider;

  private final Provider<TaskScheduler> taskSchedulerProvider;

  private final Provider<PlaybackAnalytics> playbackAnalyticsProvider;

  /**
   * Providers are stored as given; none are checked for null here.
   */
  public MainActivity_MembersInjector(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<BundleDelegate> bundleDelegateProvider,
      Provider<MenuRouter> menuRouterProvider,
      Provider<TaskScheduler> taskSchedulerProvider,
      Provider<PlaybackAnalytics> playbackAnalyticsProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.bundleDelegateProvider = bundleDelegateProvider;
    this.menuRouterProvider = menuRouterProvider;
    this.taskSchedulerProvider = taskSchedulerProvider;
    this.playbackAnalyticsProvider = playbackAnalyticsProvider;
  }

  /**
   * Takes the providers in the same order as the constructor and forwards them unchanged.
   */
  public static MembersInjector<MainActivity> create(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<BundleDelegate> bundleDelegateProvider,
      Provider<MenuRouter> menuRouterProvider,
      Provider<TaskScheduler> taskSchedulerProvider,
      Provider<PlaybackAnalytics> playbackAnalyticsProvider) {
    return new MainActivity_MembersInjector(
        mCacheRepositoryProvider,
        mDataRepositoryProvider,
        bundleDelegateProvider,
        menuRouterProvider,
        taskSchedulerProvider,
        playbackAnalyticsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectBundleDelegate(instance, bundleDelegateProvider.get());
    injectMenuRouter(instance, menuRouterProvider.get());
    injectTaskScheduler(instance, taskSchedulerProvider.get());
    injectPlaybackAnalytics(instance, playbackAnalyticsProvider.get());
  }

  /**
   * Assigns the field directly with no null check, overwriting any earlier value.
   */
  public static void injectMCacheRepository(MainActivity instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(MainActivity instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectBundleDelegate(MainActivity instance, BundleDelegate bundleDelegate) {
    instance.bundleDelegate = bundleDelegate;
  }

  public static void injectMenuRouter(MainActivity instance, MenuRouter menuRouter) {
    instance.menuRouter = menuRouter;
  }

  public static void injectTaskScheduler(MainActivity instance, TaskScheduler taskScheduler) {
    instance.taskScheduler = taskScheduler;
  }

  /**
   * Like the other inject methods, this one writes a package-visible field, so the field cannot be
   * made private.
   */
  public static void injectPlaybackAnalytics(MainActivity instance,
      PlaybackAnalytics playbackAnalytics) {
    instance.playbackAnalytics = playbackAnalytics;
  }
}
