/*
 * Dagger factory with no inputs that hands out the ExternalFunnelProvider built by the module
 * singleton, rejecting a null result through checkNotNullFromProvides.
 */
package co.cytero.di.modules.paywall;

import co.cytero.videoapp.paywall.expose.dependencies.services.ExternalFunnelProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PayWallDependenciesModule_ProvideFunnelServiceFactory implements Factory<ExternalFunnelProvider> {
  @Override
  public ExternalFunnelProvider get() {
    return provideFunnelService();
  }

  public static PayWallDependenciesModule_ProvideFunnelServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ExternalFunnelProvider provideFunnelService() {
    return Preconditions.checkNotNullFromProvides(
        PayWallDependenciesModule.INSTANCE.provideFunnelService());
  }

  /**
   * Holder idiom: the JVM creates this single stateless factory lazily on the first create() call,
   * and every later caller gets the same instance.
   */
  private static final class InstanceHolder {
    private static final PayWallDependenciesModule_ProvideFunnelServiceFactory INSTANCE = new PayWallDependenciesModule_ProvideFunnelServiceFactory();
  }
}
