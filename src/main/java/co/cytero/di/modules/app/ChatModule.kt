/*
 * Wires chat. A ban-check API service feeds a provider that decides whether chat messages are
 * enabled, using the session type and the user name. A separate private-chat flag comes from
 * remote config. The chat config provider combines remote settings, the device id, app settings
 * and the session manager. The registration repository uses that config with the live chat API and
 * the microsite.
 */
package co.cytero.di.modules.app

import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.chat.ChatConfigProvider
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.chat.PrivateChatEnabledProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.api.ChatBannedApi
import co.cytero.core.data.network.service.ChatBannedApiService
import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.core.data.profile.UserNameSource
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.remote.config.IRemoteConfig
import co.cytero.videoapp.util.ApplicationSettings

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import tv.powr.chat.data.api.LiveChatApi
import tv.powr.chat.data.source.ChatRegistrationRepository

/**
 * Including PlaybackModule means any component that installs ChatModule also gets PlaybackModule's
 * bindings.
 */
@Module(includes = [
    PlaybackModule::class
])
object ChatModule {

    @Singleton
    @Provides
    fun provideChatBannedApiService(api: ChatBannedApi,
                                    pipelines: CommonPipelines,
                                    micrositeProvider: MicrositeProvider): ChatBannedApiService {
        return ChatBannedApiService.Impl(
                api,
                pipelines,
                micrositeProvider
        )
    }

    @Singleton
    @Provides
    fun provideChatMessagesEnabledProvider(chatBannedApiService: ChatBannedApiService,
                                           sessionTypeSource: SessionTypeSource,
                                           userNameSource: UserNameSource) : ChatMessagesEnabledProvider {
        // Whether messages are enabled is derived from three inputs: the ban-check API service,
        // the session type and the user name source.
        return ChatMessagesEnabledProvider.Impl(
                chatBannedApiService,
                sessionTypeSource,
                userNameSource
        )
    }

    @Singleton
    @Provides
    fun providePrivateChatEnabledProvider(remoteConfig: IRemoteConfig) : PrivateChatEnabledProvider {
        // Depends only on IRemoteConfig, so the private-chat setting follows that config source.
        return PrivateChatEnabledProvider.Impl(
            remoteConfig,
        )
    }

    @Singleton
    @Provides
    fun provideChatConfigProvider(
            deviceIdProvider: DeviceIdProvider,
            appSettings: ApplicationSettings,
            sessionManager: SessionManager
    ): ChatConfigProvider {
        // Remote settings are fetched from CyteroApplication.getInstance() instead of being
        // injected. The application instance must therefore exist before this provider first runs.
        return ChatConfigProvider.Impl(
                CyteroApplication.getInstance().remoteSettings,
                deviceIdProvider,
                appSettings,
                sessionManager
        )
    }

    @Singleton
    @Provides
    fun provideChatConnectionRepository(
            liveChatApi: LiveChatApi,
            micrositeProvider: MicrositeProvider,
            chatConfigProvider: ChatConfigProvider
    ) : ChatRegistrationRepository {
        // Built directly from its constructor over the live chat API, the microsite and the shared
        // ChatConfigProvider. It is kept as one instance for the component's lifetime.
        return ChatRegistrationRepository(
                liveChatApi,
                micrositeProvider,
                chatConfigProvider
        )
    }
}
