/*
 * Dagger MembersInjector for SettingsFragment: it holds one Provider per @Inject field of the
 * fragment, and injectMembers takes a value from each and writes it straight into the matching
 * field. The static inject methods assign the fields directly, which needs those fields to be
 * non-private and in the same package as the fragment. The fragment asks the app component to
 * inject it in onCreate, and these fields must be filled before onViewCreated reads them.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.common.data.subscription.ISubscriptionRepository;
import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.billing.Billing;
import co.cytero.core.data.ConsumerProvider;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.playback.settings.AutoPlaySettingProvider;
import co.cytero.core.data.playback.settings.PlaybackBackgroundSettingsProvider;
import co.cytero.core.platform.permissions.PermissionsService;
import co.cytero.core.platform.permissions.internal.PermissionsViewModel;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.services.purchase.PurchaseService;
import co.cytero.videoapp.util.ApplicationSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  /**
   * One provider per injected field, in the order the fields are declared in SettingsFragment;
   * none is called until injectMembers.
   */
  private final Provider<IRemoteConfig> remoteConfigProvider;

  private final Provider<PlaybackBackgroundSettingsProvider>
      playbackBackgroundSettingsProvider;

  private final Provider<AutoPlaySettingProvider> autoPlaySettingProvider;

  private final Provider<PermissionsViewModel.Factory> permissionsViewModelFactoryProvider;

  private final Provider<PermissionsService> permissionsServiceProvider;

  private final Provider<SessionTypeSource> sessionTypeSourceProvider;

  private final Provider<SchedulersSet> schedulersSetProvider;

  private final Provider<ISubscriptionRepository> subscriptionRepositoryProvider;

  /**
   * Named like the fragment field, so it holds a Provider of ConsumerProvider rather than a
   * ConsumerProvider itself.
   */
  private final Provider<ConsumerProvider> consumerProvider;

  private final Provider<PurchaseService> purchaseServiceProvider;

  private final Provider<Billing> billingProvider;

  private final Provider<ApplicationSettings> appSettingsProvider;

  private final Provider<ScreenAnalytics> screenAnalyticsProvider;

  /**
   * Only stores the providers; no value is requested here, so building the injector creates no
   * dependency.
   */
  public SettingsFragment_MembersInjector(
      Provider<IRemoteConfig> remoteConfigProvider,
      Provider<PlaybackBackgroundSettingsProvider> playbackBackgroundSettingsProvider,
      Provider<AutoPlaySettingProvider> autoPlaySettingProvider,
      Provider<PermissionsViewModel.Factory> permissionsViewModelFactoryProvider,
      Provider<PermissionsService> permissionsServiceProvider,
      Provider<SessionTypeSource> sessionTypeSourceProvider,
      Provider<SchedulersSet> schedulersSetProvider,
      Provider<ISubscriptionRepository> subscriptionRepositoryProvider,
      Provider<ConsumerProvider> consumerProvider,
      Provider<PurchaseService> purchaseServiceProvider,
      Provider<Billing> billingProvider,
      Provider<ApplicationSettings> appSettingsProvider,
      Provider<ScreenAnalytics> screenAnalyticsProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.playbackBackgroundSettingsProvider = playbackBackgroundSettingsProvider;
    this.autoPlaySettingProvider = autoPlaySettingProvider;
    this.permissionsViewModelFactoryProvider = permissionsViewModelFactoryProvider;
    this.permissionsServiceProvider = permissionsServiceProvider;
    this.sessionTypeSourceProvider = sessionTypeSourceProvider;
    this.schedulersSetProvider = schedulersSetProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.consumerProvider = consumerProvider;
    this.purchaseServiceProvider = purchaseServiceProvider;
    this.billingProvider = billingProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.screenAnalyticsProvider = screenAnalyticsProvider;
  }

  /**
   * Static factory that forwards the providers unchanged, in the constructor's parameter order.
   */
  public static MembersInjector<SettingsFragment> create(
      Provider<IRemoteConfig> remoteConfigProvider,
      Provider<PlaybackBackgroundSettingsProvider> playbackBackgroundSettingsProvider,
      Provider<AutoPlaySettingProvider> autoPlaySettingProvider,
      Provider<PermissionsViewModel.Factory> permissionsViewModelFactoryProvider,
      Provider<PermissionsService> permissionsServiceProvider,
      Provider<SessionTypeSource> sessionTypeSourceProvider,
      Provider<SchedulersSet> schedulersSetProvider,
      Provider<ISubscriptionRepository> subscriptionRepositoryProvider,
      Provider<ConsumerProvider> consumerProvider,
      Provider<PurchaseService> purchaseServiceProvider,
      Provider<Billing> billingProvider,
      Provider<ApplicationSettings> appSettingsProvider,
      Provider<ScreenAnalytics> screenAnalyticsProvider) {
    return new SettingsFragment_MembersInjector(
        remoteConfigProvider,
        playbackBackgroundSettingsProvider,
        autoPlaySettingProvider,
        permissionsViewModelFactoryProvider,
        permissionsServiceProvider,
        sessionTypeSourceProvider,
        schedulersSetProvider,
        subscriptionRepositoryProvider,
        consumerProvider,
        purchaseServiceProvider,
        billingProvider,
        appSettingsProvider,
        screenAnalyticsProvider);
  }

  /**
   * Calls get() on every provider once per injected instance and assigns the results in
   * declaration order; whether get() returns a shared or a fresh object depends on how each
   * binding is scoped in the component.
   */
  @Override
  public void injectMembers(SettingsFragment instance) {
    injectRemoteConfig(instance, remoteConfigProvider.get());
    injectPlaybackBackgroundSettingsProvider(instance, playbackBackgroundSettingsProvider.get());
    injectAutoPlaySettingProvider(instance, autoPlaySettingProvider.get());
    injectPermissionsViewModelFactory(instance, permissionsViewModelFactoryProvider.get());
    injectPermissionsService(instance, permissionsServiceProvider.get());
    injectSessionTypeSource(instance, sessionTypeSourceProvider.get());
    injectSchedulersSet(instance, schedulersSetProvider.get());
    // The repository's bundle list decides hasBundles in the fragment's initial load.
    injectSubscriptionRepository(instance, subscriptionRepositoryProvider.get());
    injectConsumerProvider(instance, consumerProvider.get());
    injectPurchaseService(instance, purchaseServiceProvider.get());
    injectBilling(instance, billingProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
    injectScreenAnalytics(instance, screenAnalyticsProvider.get());
  }

  /**
   * Each static inject method overwrites one field with no null check, so a single field can be
   * set without touching the others.
   */
  public static void injectRemoteConfig(SettingsFragment instance, IRemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }

  public static void injectPlaybackBackgroundSettingsProvider(
      SettingsFragment instance,
      PlaybackBackgroundSettingsProvider playbackBackgroundSettingsProvider) {
    instance.playbackBackgroundSettingsProvider = playbackBackgroundSettingsProvider;
  }

  public static void injectAutoPlaySettingProvider(
      SettingsFragment instance, AutoPlaySettingProvider autoPlaySettingProvider) {
    instance.autoPlaySettingProvider = autoPlaySettingProvider;
  }

  /**
   * This factory is what onViewCreated passes to ViewModelProvider to build PermissionsViewModel.
   */
  public static void injectPermissionsViewModelFactory(
      SettingsFragment instance, PermissionsViewModel.Factory permissionsViewModelFactory) {
    instance.permissionsViewModelFactory = permissionsViewModelFactory;
  }

  public static void injectPermissionsService(
      SettingsFragment instance, PermissionsService permissionsService) {
    instance.permissionsService = permissionsService;
  }

  public static void injectSessionTypeSource(
      SettingsFragment instance, SessionTypeSource sessionTypeSource) {
    instance.sessionTypeSource = sessionTypeSource;
  }

  /**
   * SchedulersSet supplies the main scheduler on which the fragment observes debounced progress
   * and click events and the purchase restore result.
   */
  public static void injectSchedulersSet(
      SettingsFragment instance, SchedulersSet schedulersSet) {
    instance.schedulersSet = schedulersSet;
  }

  public static void injectSubscriptionRepository(
      SettingsFragment instance, ISubscriptionRepository subscriptionRepository) {
    instance.subscriptionRepository = subscriptionRepository;
  }

  public static void injectConsumerProvider(
      SettingsFragment instance, ConsumerProvider consumerProvider) {
    instance.consumerProvider = consumerProvider;
  }

  public static void injectPurchaseService(
      SettingsFragment instance, PurchaseService purchaseService) {
    instance.purchaseService = purchaseService;
  }

  /**
   * Billing is read in setupMenuItems, where it is one of three conditions for showing the
   * restore-purchases row.
   */
  public static void injectBilling(SettingsFragment instance, Billing billing) {
    instance.billing = billing;
  }

  public static void injectAppSettings(
      SettingsFragment instance, ApplicationSettings appSettings) {
    instance.appSettings = appSettings;
  }

  /**
   * ScreenAnalytics is used on each onResume to log the settings screen.
   */
  public static void injectScreenAnalytics(
      SettingsFragment instance, ScreenAnalytics screenAnalytics) {
    instance.screenAnalytics = screenAnalytics;
  }
}
