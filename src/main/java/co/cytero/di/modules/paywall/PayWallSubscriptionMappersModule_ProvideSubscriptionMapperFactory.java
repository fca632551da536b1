/*
 * Stateless Dagger factory for the single-item mapper from Subscription to SubscriptionDto,
 * delegating to the module singleton and failing fast if it returns null; the list mapper factory
 * takes a provider of this binding.
 */
package co.cytero.di.modules.paywall;

import co.cytero.common.patterns.Mapper;
import co.cytero.core.api.model.Subscription;
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PayWallSubscriptionMappersModule_ProvideSubscriptionMapperFactory implements Factory<Mapper<Subscription, SubscriptionDto>> {
  @Override
  public Mapper<Subscription, SubscriptionDto> get() {
    return provideSubscriptionMapper();
  }

  public static PayWallSubscriptionMappersModule_ProvideSubscriptionMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Mapper<Subscription, SubscriptionDto> provideSubscriptionMapper() {
    return Preconditions.checkNotNullFromProvides(
        PayWallSubscriptionMappersModule.INSTANCE.provideSubscriptionMapper());
  }

  /**
   * Lazily created shared instance returned by every create() call, which works because the
   * factory holds no state.
   */
  private static final class InstanceHolder {
    private static final PayWallSubscriptionMappersModule_ProvideSubscriptionMapperFactory INSTANCE = new PayWallSubscriptionMappersModule_ProvideSubscriptionMapperFactory();
  }
}
