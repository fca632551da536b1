/*
 * Dagger factory that builds the ExternalSubscriptionApi from three inputs: the subscription
 * repository, a mapper from lists of Subscription to lists of SubscriptionDto, and a
 * SchedulersSet. Each get() asks every provider for a value in that order and forwards them to the
 * module singleton's provideSubscriptionApi, whose result is null-checked. create() and the static
 * provideSubscriptionApi let generated components either hold a factory or invoke the provision
 * directly.
 */
package co.cytero.di.modules.paywall;

import co.cytero.common.data.subscription.ISubscriptionRepository;
import co.cytero.common.patterns.Mapper;
import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.api.model.Subscription;
import co.cytero.videoapp.paywall.expose.dependencies.network.ExternalSubscriptionApi;
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class PayWallDependenciesModule_ProvideSubscriptionApiFactory implements Factory<ExternalSubscriptionApi> {
  private final Provider<ISubscriptionRepository> subscriptionsRepoProvider;

  private final Provider<Mapper<List<Subscription>, List<SubscriptionDto>>> subscriptionsMapperProvider;

  private final Provider<SchedulersSet> schedulersProvider;

  public PayWallDependenciesModule_ProvideSubscriptionApiFactory(
      Provider<ISubscriptionRepository> subscriptionsRepoProvider,
      Provider<Mapper<List<Subscription>, List<SubscriptionDto>>> subscriptionsMapperProvider,
      Provider<SchedulersSet> schedulersProvider) {
    this.subscriptionsRepoProvider = subscriptionsRepoProvider;
    this.subscriptionsMapperProvider = subscriptionsMapperProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public ExternalSubscriptionApi get() {
    // Nothing is cached here; whether repeated get() calls share objects depends entirely on the
    // providers passed in.
    return provideSubscriptionApi(
        subscriptionsRepoProvider.get(), subscriptionsMapperProvider.get(), schedulersProvider.get());
  }

  public static PayWallDependenciesModule_ProvideSubscriptionApiFactory create(
      Provider<ISubscriptionRepository> subscriptionsRepoProvider,
      Provider<Mapper<List<Subscription>, List<SubscriptionDto>>> subscriptionsMapperProvider,
      Provider<SchedulersSet> schedulersProvider) {
    return new PayWallDependenciesModule_ProvideSubscriptionApiFactory(subscriptionsRepoProvider, subscriptionsMapperProvider, schedulersProvider);
  }

  public static ExternalSubscriptionApi provideSubscriptionApi(
      ISubscriptionRepository subscriptionsRepo,
      Mapper<List<Subscription>, List<SubscriptionDto>> subscriptionsMapper,
      SchedulersSet schedulers) {
    // A null from the module method fails here with an exception rather than being handed to the
    // caller.
    return Preconditions.checkNotNullFromProvides(
        PayWallDependenciesModule.INSTANCE.provideSubscriptionApi(subscriptionsRepo, subscriptionsMapper, schedulers));
  }
}
