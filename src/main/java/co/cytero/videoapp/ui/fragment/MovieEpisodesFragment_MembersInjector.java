/*
 * A Dagger MembersInjector that fills seven dependency fields of a MovieEpisodesFragment.
 * injectMembers asks each stored Provider for a value when it is called and writes it through the
 * matching static inject method, in a fixed order. Each static method writes one field directly
 * and can also be called on its own.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.data.platform.StringResources;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tv.powr.downloads.data.repository.DownloadRepository;
import tv.powr.series.domain.SeriesRepository;

public final class MovieEpisodesFragment_MembersInjector implements MembersInjector<MovieEpisodesFragment> {
  private final Provider<ICacheRepository> cacheRepositoryProvider;

  private final Provider<IDataRepository> dataRepositoryProvider;

  private final Provider<MenuRouter> menuRouterProvider;

  private final Provider<SeriesRepository> seriesRepositoryProvider;

  private final Provider<SchedulersSet> schedulersSetProvider;

  private final Provider<StringResources> stringResourcesProvider;

  private final Provider<DownloadRepository> downloadRepositoryProvider;

  /**
   * Stores the providers rather than their values, so every injectMembers call asks them again.
   * Whether that gives a new or shared instance depends on how each provider is bound.
   */
  public MovieEpisodesFragment_MembersInjector(Provider<ICacheRepository> cacheRepositoryProvider,
      Provider<IDataRepository> dataRepositoryProvider, Provider<MenuRouter> menuRouterProvider,
      Provider<SeriesRepository> seriesRepositoryProvider,
      Provider<SchedulersSet> schedulersSetProvider,
      Provider<StringResources> stringResourcesProvider,
      Provider<DownloadRepository> downloadRepositoryProvider) {
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.menuRouterProvider = menuRouterProvider;
    this.seriesRepositoryProvider = seriesRepositoryProvider;
    this.schedulersSetProvider = schedulersSetProvider;
    this.stringResourcesProvider = stringResourcesProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
  }

  /**
   * Static factory that does the same as the constructor and takes the providers in the same
   * order.
   */
  public static MembersInjector<MovieEpisodesFragment> create(
      Provider<ICacheRepository> cacheRepositoryProvider,
      Provider<IDataRepository> dataRepositoryProvider, Provider<MenuRouter> menuRouterProvider,
      Provider<SeriesRepository> seriesRepositoryProvider,
      Provider<SchedulersSet> schedulersSetProvider,
      Provider<StringResources> stringResourcesProvider,
      Provider<DownloadRepository> downloadRepositoryProvider) {
    return new MovieEpisodesFragment_MembersInjector(cacheRepositoryProvider, dataRepositoryProvider, menuRouterProvider, seriesRepositoryProvider, schedulersSetProvider, stringResourcesProvider, downloadRepositoryProvider);
  }

  /**
   * Sets the fields in declaration order. If a provider's get throws, injection stops and the
   * later fields stay unset.
   */
  @Override
  public void injectMembers(MovieEpisodesFragment instance) {
    injectCacheRepository(instance, cacheRepositoryProvider.get());
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectMenuRouter(instance, menuRouterProvider.get());
    injectSeriesRepository(instance, seriesRepositoryProvider.get());
    injectSchedulersSet(instance, schedulersSetProvider.get());
    injectStringResources(instance, stringResourcesProvider.get());
    injectDownloadRepository(instance, downloadRepositoryProvider.get());
  }

  /**
   * Writes the field directly, so MovieEpisodesFragment must keep cacheRepository visible within
   * this package.
   */
  public static void injectCacheRepository(MovieEpisodesFragment instance,
      ICacheRepository cacheRepository) {
    instance.cacheRepository = cacheRepository;
  }

  public static void injectDataRepository(MovieEpisodesFragment instance,
      IDataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  public static void injectMenuRouter(MovieEpisodesFragment instance, MenuRouter menuRouter) {
    instance.menuRouter = menuRouter;
  }

  public static void injectSeriesRepository(MovieEpisodesFragment instance,
      SeriesRepository seriesRepository) {
    instance.seriesRepository = seriesRepository;
  }

  public static void injectSchedulersSet(MovieEpisodesFragment instance,
      SchedulersSet schedulersSet) {
    instance.schedulersSet = schedulersSet;
  }

  public static void injectStringResources(MovieEpisodesFragment instance,
      StringResources stringResources) {
    instance.stringResources = stringResources;
  }

  /**
   * Like the other inject methods, it makes no null check and overwrites any value already in the
   * field.
   */
  public static void injectDownloadRepository(MovieEpisodesFragment instance,
      DownloadRepository downloadRepository) {
    instance.downloadRepository = downloadRepository;
  }
}
