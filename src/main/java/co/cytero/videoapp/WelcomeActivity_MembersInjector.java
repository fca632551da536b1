/*
 * Supplies a WelcomeActivity with its five dependencies by pulling a value from each javax.inject
 * Provider and assigning it to the activity's fields. The constructor or the create factory stores
 * the providers. injectMembers then calls get() on each one in a fixed order: first the
 * orientation repository, which goes through BaseActivity_MembersInjector, and then the four
 * remaining fields through the static setters below. Those setters can also be called on their own
 * to assign a single field directly, without going through a provider.
 */
package co.cytero.videoapp;

import co.cytero.core.BaseActivity_MembersInjector;
import co.cytero.core.analytics.ScreenAnalytics;
import co.cytero.core.data.ConsumerProvider;
import co.cytero.core.data.platform.TouchExplorationStateProvider;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.repositories.IOrientationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
    private final Provider<ConsumerProvider> consumerProvider;
    private final Provider<IOrientationRepository> orientationRepositoryProvider;
    private final Provider<IRemoteConfig> remoteConfigProvider;
    private final Provider<ScreenAnalytics> screenAnalyticsProvider;
    private final Provider<TouchExplorationStateProvider> touchExplorationStateProvider;

    /**
     * Parameters come in a different order from the field declarations, so callers must follow
     * this signature and not the field list.
     */
    public WelcomeActivity_MembersInjector(Provider<IOrientationRepository> orientationRepositoryProvider, Provider<IRemoteConfig> remoteConfigProvider, Provider<ConsumerProvider> consumerProvider, Provider<TouchExplorationStateProvider> touchExplorationStateProvider, Provider<ScreenAnalytics> screenAnalyticsProvider) {
        this.orientationRepositoryProvider = orientationRepositoryProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.consumerProvider = consumerProvider;
        this.touchExplorationStateProvider = touchExplorationStateProvider;
        this.screenAnalyticsProvider = screenAnalyticsProvider;
    }

    /**
     * Static factory with the same parameter order as the constructor, for callers that want a
     * MembersInjector without naming this class's constructor.
     */
    public static MembersInjector<WelcomeActivity> create(Provider<IOrientationRepository> orientationRepositoryProvider, Provider<IRemoteConfig> remoteConfigProvider, Provider<ConsumerProvider> consumerProvider, Provider<TouchExplorationStateProvider> touchExplorationStateProvider, Provider<ScreenAnalytics> screenAnalyticsProvider) {
        return new WelcomeActivity_MembersInjector(orientationRepositoryProvider, remoteConfigProvider, consumerProvider, touchExplorationStateProvider, screenAnalyticsProvider);
    }

    public void injectMembers(WelcomeActivity welcomeActivity) {
        // The orientation repository is assigned by BaseActivity_MembersInjector's static setter
        // rather than by a setter in this class; each provider's get() runs anew on every
        // injectMembers call.
        BaseActivity_MembersInjector.injectOrientationRepository(welcomeActivity, this.orientationRepositoryProvider.get());
        injectRemoteConfig(welcomeActivity, this.remoteConfigProvider.get());
        injectConsumerProvider(welcomeActivity, this.consumerProvider.get());
        injectTouchExplorationStateProvider(welcomeActivity, this.touchExplorationStateProvider.get());
        injectScreenAnalytics(welcomeActivity, this.screenAnalyticsProvider.get());
    }

    /**
     * Writes the activity field directly with no checks, so passing null leaves that field null.
     */
    public static void injectRemoteConfig(WelcomeActivity welcomeActivity, IRemoteConfig remoteConfig) {
        welcomeActivity.remoteConfig = remoteConfig;
    }

    public static void injectConsumerProvider(WelcomeActivity welcomeActivity, ConsumerProvider consumerProvider) {
        welcomeActivity.consumerProvider = consumerProvider;
    }

    public static void injectTouchExplorationStateProvider(WelcomeActivity welcomeActivity, TouchExplorationStateProvider touchExplorationStateProvider) {
        welcomeActivity.touchExplorationStateProvider = touchExplorationStateProvider;
    }

    public static void injectScreenAnalytics(WelcomeActivity welcomeActivity, ScreenAnalytics screenAnalytics) {
        welcomeActivity.screenAnalytics = screenAnalytics;
    }
}
