/*
 * Holds one Dagger Provider for each dependency of SettingsFragment and, when injectMembers runs,
 * takes a value from each provider and writes it straight into the fragment's matching field. The
 * create factory and the constructor only store the nine providers, and nothing is resolved until
 * injection. Each static inject method is a single field assignment, so those fields on
 * SettingsFragment must stay visible to this package. A caller can also use one inject method on
 * its own to set a single dependency.
 */
package co.cytero.tvapp.ui.settings;

import co.cytero.common.data.subscription.ISubscriptionRepository;
import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.billing.Billing;
import co.cytero.core.data.ConsumerProvider;
import co.cytero.tvapp.domain.auth.AuthInteractorTv;
import co.cytero.videoapp.services.purchase.PurchaseService;
import co.cytero.videoapp.util.ApplicationSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

import tv.powr.privacy.ketch.domain.KetchProvider;

/**
 * The only state is the final providers, so one instance can inject any number of fragments.
 */
public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<AuthInteractorTv> authInteractorProvider;

  private final Provider<SchedulersSet> schedulersProvider;

  private final Provider<ISubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<PurchaseService> purchaseServiceProvider;

  private final Provider<ConsumerProvider> consumerProvider;

  private final Provider<KetchProvider> ketchProvider;

  private final Provider<Billing> billingProvider;

  private final Provider<ApplicationSettings> appSettingsProvider;

  private final Provider<ScreenAnalytics> screenAnalyticsProvider;

  /**
   * Providers are stored as given. A null provider fails only later, when injectMembers calls get
   * on it.
   */
  public SettingsFragment_MembersInjector(Provider<AuthInteractorTv> authInteractorProvider,
      Provider<SchedulersSet> schedulersProvider,
      Provider<ISubscriptionRepository> subscriptionRepositoryProvider,
      Provider<PurchaseService> purchaseServiceProvider,
      Provider<ConsumerProvider> consumerProvider, Provider<KetchProvider> ketchProvider,
      Provider<Billing> billingProvider, Provider<ApplicationSettings> appSettingsProvider,
      Provider<ScreenAnalytics> screenAnalyticsProvider) {
    this.authInteractorProvider = authInteractorProvider;
    this.schedulersProvider = schedulersProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.purchaseServiceProvider = purchaseServiceProvider;
    this.consumerProvider = consumerProvider;
    this.ketchProvider = ketchProvider;
    this.billingProvider = billingProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.screenAnalyticsProvider = screenAnalyticsProvider;
  }

  /**
   * Returns a new injector on every call, typed as the MembersInjector interface.
   */
  public static MembersInjector<SettingsFragment> create(
      Provider<AuthInteractorTv> authInteractorProvider,
      Provider<SchedulersSet> schedulersProvider,
      Provider<ISubscriptionRepository> subscriptionRepositoryProvider,
      Provider<PurchaseService> purchaseServiceProvider,
      Provider<ConsumerProvider> consumerProvider, Provider<KetchProvider> ketchProvider,
      Provider<Billing> billingProvider, Provider<ApplicationSettings> appSettingsProvider,
      Provider<ScreenAnalytics> screenAnalyticsProvider) {
    return new SettingsFragment_MembersInjector(authInteractorProvider, schedulersProvider, subscriptionRepositoryProvider, purchaseServiceProvider, consumerProvider, ketchProvider, billingProvider, appSettingsProvider, screenAnalyticsProvider);
  }

  /**
   * Calls get on every provider once per fragment, so each provider's scoping decides whether
   * fragments share an instance or each gets a fresh one. The nine assignments don't depend on
   * each other, but all of them must run before the fragment reads these fields.
   */
  @Override
  public void injectMembers(SettingsFragment instance) {
    injectAuthInteractor(instance, authInteractorProvider.get());
    injectSchedulers(instance, schedulersProvider.get());
    injectSubscriptionRepository(instance, subscriptionRepositoryProvider.get());
    injectPurchaseService(instance, purchaseServiceProvider.get());
    injectConsumerProvider(instance, consumerProvider.get());
    injectKetchProvider(instance, ketchProvider.get());
    injectBilling(instance, billingProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
    injectScreenAnalytics(instance, screenAnalyticsProvider.get());
  }

  /**
   * A plain field write with no checks, so a null argument leaves the fragment's field null.
   */
  public static void injectAuthInteractor(SettingsFragment instance,
      AuthInteractorTv authInteractor) {
    instance.authInteractor = authInteractor;
  }

  public static void injectSchedulers(SettingsFragment instance, SchedulersSet schedulers) {
    instance.schedulers = schedulers;
  }

  public static void injectSubscriptionRepository(SettingsFragment instance,
      ISubscriptionRepository subscriptionRepository) {
    instance.subscriptionRepository = subscriptionRepository;
  }

  public static void injectPurchaseService(SettingsFragment instance,
      PurchaseService purchaseService) {
    instance.purchaseService = purchaseService;
  }

  public static void injectConsumerProvider(SettingsFragment instance,
      ConsumerProvider consumerProvider) {
    instance.consumerProvider = consumerProvider;
  }

  public static void injectKetchProvider(SettingsFragment instance, KetchProvider ketchProvider) {
    instance.ketchProvider = ketchProvider;
  }

  public static void injectBilling(SettingsFragment instance, Billing billing) {
    instance.billing = billing;
  }

  public static void injectAppSettings(SettingsFragment instance, ApplicationSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectScreenAnalytics(SettingsFragment instance,
      ScreenAnalytics screenAnalytics) {
    instance.screenAnalytics = screenAnalytics;
  }
}
