/*
 * Binds platform helpers as component-wide singletons: device ID, time, network connection state,
 * voice-input availability and UUID generation. Three of the helpers are built from the injected
 * Context, and two need no dependencies.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.platform.UuidGenerator
import co.cytero.tvapp.core.data.platform.VoiceInputEnabledProvider

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
internal object PlatformModule {

    @Provides
    @Singleton
    fun provideDeviceIdProvider(context: Context): DeviceIdProvider {
        return DeviceIdProvider.Impl(context)
    }

    /**
     * One TimeProvider per component, so consumers such as the EPG timeline all read time through
     * the same instance.
     */
    @Provides
    @Singleton
    fun provideTimeProvider(): TimeProvider {
        return TimeProvider.Impl()
    }

    @Provides
    @Singleton
    fun provideNetworkConnectionSource(context: Context): NetworkConnectionSource {
        return NetworkConnectionSource.Impl(context)
    }

    @Provides
    @Singleton
    fun provideVoiceInputEnabledProvider(context: Context): VoiceInputEnabledProvider {
        return VoiceInputEnabledProvider.Impl(context)
    }

    @Provides
    @Singleton
    fun provideUuidGenerator(): UuidGenerator {
        return UuidGenerator.Impl()
    }
}
