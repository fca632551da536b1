/*
 * Implements Dagger's MembersInjector for SplashActivity. It holds one Provider per dependency,
 * and injectMembers pulls a value from each provider and writes it straight into the matching
 * field of the activity. The orientation repository is handed to BaseActivity_MembersInjector, so
 * the parent class's field is set first. The nine SplashActivity fields then follow in the order
 * the fields are declared. The per-field setters are public and static, so a single field can be
 * set without building the injector.
 */
package co.cytero.videoapp;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.subscription.ISubscriptionRepository;
import co.cytero.core.BaseActivity_MembersInjector;
import co.cytero.core.billing.BillingConfigurationProvider;
import co.cytero.core.data.ApplicationInitializer;
import co.cytero.videoapp.repositories.IOrientationRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.util.ApplicationSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

import tv.powr.forceUpdate.status.UpdateManager;
import tv.powr.privacy.didomi.DidomiProvider;

/**
 * The ten providers sit unread until injectMembers runs. get() is called on each only then, once
 * per injection, so whether a call yields a shared or a new instance depends on how that provider
 * is bound.
 */
public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<IOrientationRepository> orientationRepositoryProvider;

  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<ISubscriptionRepository> mSubscriptionRepositoryProvider;

  private final Provider<ApplicationInitializer> applicationInitializerProvider;

  private final Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider;

  private final Provider<BillingConfigurationProvider> billingConfigurationProvider;

  private final Provider<DidomiProvider> didomiProvider;

  private final Provider<ApplicationSettings> appSettingsProvider;

  private final Provider<UpdateManager> updateManagerProvider;

  /**
   * Only stores the providers. No provider is queried here, so building the injector constructs
   * none of the dependencies.
   */
  public SplashActivity_MembersInjector(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<ISubscriptionRepository> mSubscriptionRepositoryProvider,
      Provider<ApplicationInitializer> applicationInitializerProvider,
      Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider,
      Provider<BillingConfigurationProvider> billingConfigurationProvider,
      Provider<DidomiProvider> didomiProvider,
      Provider<ApplicationSettings> appSettingsProvider,
      Provider<UpdateManager> updateManagerProvider) {
    this.orientationRepositoryProvider = orientationRepositoryProvider;
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.mSubscriptionRepositoryProvider = mSubscriptionRepositoryProvider;
    this.applicationInitializerProvider = applicationInitializerProvider;
    this.mHistoryProgressRepositoryProvider = mHistoryProgressRepositoryProvider;
    this.billingConfigurationProvider = billingConfigurationProvider;
    this.didomiProvider = didomiProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.updateManagerProvider = updateManagerProvider;
  }

  /**
   * Static factory that returns the injector through the MembersInjector interface. It passes its
   * arguments to the constructor in the same order and adds nothing else.
   */
  public static MembersInjector<SplashActivity> create(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<ISubscriptionRepository> mSubscriptionRepositoryProvider,
      Provider<ApplicationInitializer> applicationInitializerProvider,
      Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider,
      Provider<BillingConfigurationProvider> billingConfigurationProvider,
      Provider<DidomiProvider> didomiProvider,
      Provider<ApplicationSettings> appSettingsProvider,
      Provider<UpdateManager> updateManagerProvider) {
    return new SplashActivity_MembersInjector(orientationRepositoryProvider, mCacheRepositoryProvider, mDataRepositoryProvider, mSubscriptionRepositoryProvider, applicationInitializerProvider, mHistoryProgressRepositoryProvider, billingConfigurationProvider, didomiProvider, appSettingsProvider, updateManagerProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // The orientation repository belongs to the base activity, so its setter comes from the base
    // class's injector rather than from this one.
    BaseActivity_MembersInjector.injectOrientationRepository(instance, orientationRepositoryProvider.get());
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectMSubscriptionRepository(instance, mSubscriptionRepositoryProvider.get());
    injectApplicationInitializer(instance, applicationInitializerProvider.get());
    injectMHistoryProgressRepository(instance, mHistoryProgressRepositoryProvider.get());
    injectBillingConfigurationProvider(instance, billingConfigurationProvider.get());
    injectDidomiProvider(instance, didomiProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
    injectUpdateManager(instance, updateManagerProvider.get());
  }

  /**
   * Each static setter writes the field directly, so the target field must be visible from this
   * package. The value is stored as given, null included, with no check.
   */
  public static void injectMCacheRepository(SplashActivity instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(SplashActivity instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectMSubscriptionRepository(SplashActivity instance,
      ISubscriptionRepository mSubscriptionRepository) {
    instance.mSubscriptionRepository = mSubscriptionRepository;
  }

  public static void injectApplicationInitializer(SplashActivity instance,
      ApplicationInitializer applicationInitializer) {
    instance.applicationInitializer = applicationInitializer;
  }

  public static void injectMHistoryProgressRepository(SplashActivity instance,
      IHistoryProgressRepository mHistoryProgressRepository) {
    instance.mHistoryProgressRepository = mHistoryProgressRepository;
  }

  public static void injectBillingConfigurationProvider(SplashActivity instance,
      BillingConfigurationProvider billingConfigurationProvider) {
    instance.billingConfigurationProvider = billingConfigurationProvider;
  }

  public static void injectDidomiProvider(SplashActivity instance, DidomiProvider didomiProvider) {
    instance.didomiProvider = didomiProvider;
  }

  public static void injectAppSettings(SplashActivity instance, ApplicationSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectUpdateManager(SplashActivity instance, UpdateManager updateManager) {
    instance.updateManager = updateManager;
  }
}
