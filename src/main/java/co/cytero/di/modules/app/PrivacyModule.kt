/*
 * Builds the privacy stack. A singleton Didomi provider and a singleton Ketch provider feed two
 * PrivacyProvider implementations, qualified @Named("didomi") and @Named("ketch"), and an
 * unqualified ResolvingPrivacyProvider receives both of them along with the remote config. Code
 * that injects a plain PrivacyProvider, such as the ads provider in PlaybackModule, gets the
 * resolving one. Apart from the two singletons and the @Reusable storage, these bindings are
 * unscoped and rebuilt on each request.
 */
package co.cytero.di.modules.app

import android.content.Context

import androidx.preference.PreferenceManager

import co.cytero.core.data.ConsumerProvider
import co.cytero.videoapp.R
import co.cytero.videoapp.remote.config.IRemoteConfig
import co.cytero.videoapp.util.ApplicationSettings

import dagger.Module
import dagger.Provides
import dagger.Reusable

import javax.inject.Named
import javax.inject.Singleton

import tv.powr.core.di.Mobile
import tv.powr.core.di.TV
import tv.powr.privacy.PrivacyProvider
import tv.powr.privacy.ResolvingPrivacyProvider
import tv.powr.privacy.didomi.ConsumerBasedDidomiProvider
import tv.powr.privacy.didomi.DidomiPrivacyProvider
import tv.powr.privacy.didomi.DidomiProvider
import tv.powr.privacy.ketch.data.KetchStorage
import tv.powr.privacy.ketch.data.KetchStorageImpl
import tv.powr.privacy.ketch.domain.KetchPrivacyProvider
import tv.powr.privacy.ketch.domain.KetchProvider
import tv.powr.privacy.ketch.domain.RemoteConfigKetchProvider
import tv.powr.privacy.ketch.domain.mappers.KetchSettingsMapper

@Module
object PrivacyModule {

    /**
     * The notice string is chosen once, when the singleton is created:
     * R.string.didomi_platform_notice_tv if appSettings.isTV is true, otherwise
     * R.string.didomi_platform_notice.
     */
    @Provides
    @Singleton
    fun provideDidomiInitializer(
        context: Context,
        consumerProvider: ConsumerProvider,
        appSettings: ApplicationSettings
    ) : DidomiProvider = ConsumerBasedDidomiProvider(
        consumerProvider,
        appSettings,
        context.getString(
            if (appSettings.isTV) R.string.didomi_platform_notice_tv
            else R.string.didomi_platform_notice
        )
    )

    /**
     * Unscoped, so each injection gets a new DidomiPrivacyProvider. All of them share the
     * singleton DidomiProvider and the app's default SharedPreferences.
     */
    @Provides
    @Named("didomi")
    fun provideDidomiPrivacyProvider(
        context: Context,
        didomiProvider: DidomiProvider
    ): PrivacyProvider = DidomiPrivacyProvider(
        didomiProvider,
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    )

    @Provides
    @Named("ketch")
    fun provideKetchPrivacyProvider(
        storage: KetchStorage,
        ketchProvider: KetchProvider
    ): PrivacyProvider = KetchPrivacyProvider(storage, ketchProvider)

    @Provides
    fun provideResolvingPrivacyProvider(
        remoteConfig: IRemoteConfig,
        didomiProvider: DidomiProvider,
        @Named("didomi") didomiPrivacyProvider: PrivacyProvider,
        @Named("ketch") ketchPrivacyProvider: PrivacyProvider,
    ): PrivacyProvider = ResolvingPrivacyProvider(
        remoteConfig = remoteConfig,
        didomiProvider = didomiProvider,
        didomiPrivacyProvider = didomiPrivacyProvider,
        ketchPrivacyProvider = ketchPrivacyProvider
    )

    @Provides
    @Reusable
    fun provideKetchStorage(context: Context): KetchStorage {
        val sharedPreferences =
            context.getSharedPreferences("ketch_preferences", Context.MODE_PRIVATE)

        return KetchStorageImpl(sharedPreferences)
    }

    @Provides
    @Singleton
    fun provideKetchProvider(
        remoteConfig: IRemoteConfig,
        appSettings: ApplicationSettings,
        @TV tvConfigMapper: KetchSettingsMapper,
        @Mobile mobileConfigMapper: KetchSettingsMapper,
    ): KetchProvider = RemoteConfigKetchProvider(
        remoteConfig,
        appSettings.isTV,
        tvConfigMapper,
        mobileConfigMapper
    )
}
