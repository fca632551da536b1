/*
 * Fills the nine @Inject fields of DiscoverFragment from one Provider each. An instance is built
 * through create or the constructor, which only store the providers; injectMembers then calls get
 * on each provider and assigns the result through a static setter per field. The setters write the
 * fields directly, which works for the package-private ones because this class shares the
 * fragment's package. get runs on every injectMembers call, so whether a fragment receives a new
 * or a shared object depends on how each provider is bound.
 */
package co.cytero.videoapp.ui.fragment.discover;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.data.PermissionsProvider;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.platform.TouchExplorationStateProvider;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tv.powr.discover.data.ChannelDataSource;
import tv.powr.downloads.data.repository.DownloadRepository;

/**
 * Holds no state beyond the providers, so one instance can inject any number of fragments.
 */
public final class DiscoverFragment_MembersInjector implements MembersInjector<DiscoverFragment> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<DiscoverViewModelFactory> discoverViewModelFactoryProvider;

  private final Provider<TouchExplorationStateProvider> touchExplorationStateProvider;

  private final Provider<MenuRouter> menuRouterProvider;

  private final Provider<SessionTypeSource> sessionSourceProvider;

  private final Provider<DownloadRepository> downloadRepositoryProvider;

  private final Provider<ChannelDataSource> channelDataSourceProvider;

  private final Provider<ScreenAnalytics> screenAnalyticsProvider;

  private final Provider<PermissionsProvider> permissionsProvider;

  /**
   * Stores the providers without calling them, so no dependency is created until injectMembers
   * runs.
   */
  public DiscoverFragment_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider,
      Provider<DiscoverViewModelFactory> discoverViewModelFactoryProvider,
      Provider<TouchExplorationStateProvider> touchExplorationStateProvider,
      Provider<MenuRouter> menuRouterProvider, Provider<SessionTypeSource> sessionSourceProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<ChannelDataSource> channelDataSourceProvider,
      Provider<ScreenAnalytics> screenAnalyticsProvider,
      Provider<PermissionsProvider> permissionsProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.discoverViewModelFactoryProvider = discoverViewModelFactoryProvider;
    this.touchExplorationStateProvider = touchExplorationStateProvider;
    this.menuRouterProvider = menuRouterProvider;
    this.sessionSourceProvider = sessionSourceProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.channelDataSourceProvider = channelDataSourceProvider;
    this.screenAnalyticsProvider = screenAnalyticsProvider;
    this.permissionsProvider = permissionsProvider;
  }

  /**
   * The arguments must come in the same order as the constructor's parameters, since both take
   * nine providers and several share the fragment's field names.
   */
  public static MembersInjector<DiscoverFragment> create(
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<DiscoverViewModelFactory> discoverViewModelFactoryProvider,
      Provider<TouchExplorationStateProvider> touchExplorationStateProvider,
      Provider<MenuRouter> menuRouterProvider, Provider<SessionTypeSource> sessionSourceProvider,
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<ChannelDataSource> channelDataSourceProvider,
      Provider<ScreenAnalytics> screenAnalyticsProvider,
      Provider<PermissionsProvider> permissionsProvider) {
    return new DiscoverFragment_MembersInjector(mDataRepositoryProvider, discoverViewModelFactoryProvider, touchExplorationStateProvider, menuRouterProvider, sessionSourceProvider, downloadRepositoryProvider, channelDataSourceProvider, screenAnalyticsProvider, permissionsProvider);
  }

  /**
   * Each call asks every provider again and overwrites each field, in the order listed, ending
   * with the permissions provider.
   */
  @Override
  public void injectMembers(DiscoverFragment instance) {
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectDiscoverViewModelFactory(instance, discoverViewModelFactoryProvider.get());
    injectTouchExplorationStateProvider(instance, touchExplorationStateProvider.get());
    injectMenuRouter(instance, menuRouterProvider.get());
    injectSessionSource(instance, sessionSourceProvider.get());
    injectDownloadRepository(instance, downloadRepositoryProvider.get());
    injectChannelDataSource(instance, channelDataSourceProvider.get());
    injectScreenAnalytics(instance, screenAnalyticsProvider.get());
    injectPermissionsProvider(instance, permissionsProvider.get());
  }

  /**
   * Each setter assigns one field without a provider, so a single dependency can be set on its
   * own.
   */
  public static void injectMDataRepository(DiscoverFragment instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectDiscoverViewModelFactory(DiscoverFragment instance,
      DiscoverViewModelFactory discoverViewModelFactory) {
    instance.discoverViewModelFactory = discoverViewModelFactory;
  }

  public static void injectTouchExplorationStateProvider(DiscoverFragment instance,
      TouchExplorationStateProvider touchExplorationStateProvider) {
    instance.touchExplorationStateProvider = touchExplorationStateProvider;
  }

  /**
   * menuRouter, sessionSource, downloadRepository, channelDataSource, screenAnalytics and
   * permissionsProvider are package-private in the fragment, so these setters depend on sharing
   * its package.
   */
  public static void injectMenuRouter(DiscoverFragment instance, MenuRouter menuRouter) {
    instance.menuRouter = menuRouter;
  }

  public static void injectSessionSource(DiscoverFragment instance,
      SessionTypeSource sessionSource) {
    instance.sessionSource = sessionSource;
  }

  public static void injectDownloadRepository(DiscoverFragment instance,
      DownloadRepository downloadRepository) {
    instance.downloadRepository = downloadRepository;
  }

  public static void injectChannelDataSource(DiscoverFragment instance,
      ChannelDataSource channelDataSource) {
    instance.channelDataSource = channelDataSource;
  }

  public static void injectScreenAnalytics(DiscoverFragment instance,
      ScreenAnalytics screenAnalytics) {
    instance.screenAnalytics = screenAnalytics;
  }

  public static void injectPermissionsProvider(DiscoverFragment instance,
      PermissionsProvider permissionsProvider) {
    instance.permissionsProvider = permissionsProvider;
  }
}
