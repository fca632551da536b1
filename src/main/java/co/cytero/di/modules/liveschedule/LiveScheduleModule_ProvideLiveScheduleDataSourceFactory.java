/*
 * Dagger factory that supplies a LiveScheduleDataSource by passing a SchedulersSet, pulled from
 * its provider on each get(), to the module singleton's provider method. The static create() and
 * provideLiveScheduleDataSource() let generated components either keep a factory instance or call
 * the provision directly.
 */
package co.cytero.di.modules.liveschedule;

import co.cytero.common.schedulers.SchedulersSet;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.powr.liveschedule.domain.source.LiveScheduleDataSource;

public final class LiveScheduleModule_ProvideLiveScheduleDataSourceFactory implements Factory<LiveScheduleDataSource> {
  private final Provider<SchedulersSet> schedulersProvider;

  public LiveScheduleModule_ProvideLiveScheduleDataSourceFactory(
      Provider<SchedulersSet> schedulersProvider
  ) {
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public LiveScheduleDataSource get() {
    return provideLiveScheduleDataSource(schedulersProvider.get());
  }

  public static LiveScheduleModule_ProvideLiveScheduleDataSourceFactory create(
      Provider<SchedulersSet> schedulersProvider) {
    return new LiveScheduleModule_ProvideLiveScheduleDataSourceFactory(schedulersProvider);
  }

  public static LiveScheduleDataSource provideLiveScheduleDataSource(SchedulersSet schedulers) {
    // checkNotNullFromProvides throws if the module method returns null, so a null never reaches
    // an injection site.
    return Preconditions.checkNotNullFromProvides(
        LiveScheduleModule.INSTANCE.provideLiveScheduleDataSource(schedulers));
  }
}
