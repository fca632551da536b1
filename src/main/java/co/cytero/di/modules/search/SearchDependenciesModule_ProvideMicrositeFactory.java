/*
 * Stateless Dagger factory supplying a String binding from the module singleton's
 * provideMicrosite, shared through one lazily created instance; checkNotNullFromProvides turns a
 * null result into an exception at injection time.
 */
package co.cytero.di.modules.search;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchDependenciesModule_ProvideMicrositeFactory implements Factory<String> {
  @Override
  public String get() {
    return provideMicrosite();
  }

  public static SearchDependenciesModule_ProvideMicrositeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideMicrosite() {
    return Preconditions.checkNotNullFromProvides(
        SearchDependenciesModule.INSTANCE.provideMicrosite());
  }

  private static final class InstanceHolder {
    private static final SearchDependenciesModule_ProvideMicrositeFactory INSTANCE = new SearchDependenciesModule_ProvideMicrositeFactory();
  }
}
