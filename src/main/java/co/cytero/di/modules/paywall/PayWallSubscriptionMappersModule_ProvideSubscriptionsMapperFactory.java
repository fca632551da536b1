/*
 * Dagger factory for the list mapper from List<Subscription> to List<SubscriptionDto>, built from
 * the single-item Subscription mapper supplied through a provider. Each get() fetches the element
 * mapper, passes it to the module singleton's provideSubscriptionsMapper and null-checks the
 * result. The subscription API factory takes a provider of this list mapper as one of its inputs.
 */
package co.cytero.di.modules.paywall;

import co.cytero.common.patterns.Mapper;
import co.cytero.core.api.model.Subscription;
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class PayWallSubscriptionMappersModule_ProvideSubscriptionsMapperFactory implements Factory<Mapper<List<Subscription>, List<SubscriptionDto>>> {
  private final Provider<Mapper<Subscription, SubscriptionDto>> subscriptionMapperProvider;

  public PayWallSubscriptionMappersModule_ProvideSubscriptionsMapperFactory(
      Provider<Mapper<Subscription, SubscriptionDto>> subscriptionMapperProvider) {
    this.subscriptionMapperProvider = subscriptionMapperProvider;
  }

  @Override
  public Mapper<List<Subscription>, List<SubscriptionDto>> get() {
    // The element mapper is requested again on every get() rather than stored in a field.
    return provideSubscriptionsMapper(subscriptionMapperProvider.get());
  }

  public static PayWallSubscriptionMappersModule_ProvideSubscriptionsMapperFactory create(
      Provider<Mapper<Subscription, SubscriptionDto>> subscriptionMapperProvider) {
    return new PayWallSubscriptionMappersModule_ProvideSubscriptionsMapperFactory(subscriptionMapperProvider);
  }

  public static Mapper<List<Subscription>, List<SubscriptionDto>> provideSubscriptionsMapper(
      Mapper<Subscription, SubscriptionDto> subscriptionMapper) {
    return Preconditions.checkNotNullFromProvides(
        PayWallSubscriptionMappersModule.INSTANCE.provideSubscriptionsMapper(subscriptionMapper));
  }
}
