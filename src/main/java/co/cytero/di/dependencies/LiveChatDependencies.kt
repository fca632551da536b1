/*
 * Lists what a live chat component needs from its host, from session, networking and schedulers to
 * chat configuration, user identity and share links. Because it extends MuteDependencies, one
 * implementation serves both. Members marked override restate ones inherited from there rather
 * than adding new needs.
 */
package co.cytero.di.dependencies

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.chat.ChatConfigProvider
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.chat.PrivateChatEnabledProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.UuidGenerator
import co.cytero.core.data.profile.UserIdSource
import co.cytero.core.data.profile.UserNameSource
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.videoapp.ui.viewmodel.mute.di.MuteDependencies
import co.cytero.videoapp.util.ApplicationSettings
import retrofit2.Retrofit
import tv.powr.chat.data.source.ChatRegistrationRepository

/**
 * Any object typed as LiveChatDependencies can be passed where MuteDependencies is expected.
 */
interface LiveChatDependencies: MuteDependencies {
    /**
     * A restated member must keep a return type compatible with the inherited declaration, so an
     * incompatible change here fails to compile unless MuteDependencies changes too.
     */
    override fun provideStringResources(): StringResources

    fun provideTimeDateFormatter(): TimeDateFormatter

    override fun provideSessionManager(): SessionManager

    override fun provideAppSettings(): ApplicationSettings

    override fun providePipelines(): CommonPipelines

    /**
     * It has no provide prefix, so implementers must override it under exactly this name.
     */
    fun permissionsProvider(): PermissionsProvider

    override fun provideSchedulersSet(): SchedulersSet

    override fun provideRetrofit(): Retrofit

    fun provideNetworkConnectionSource(): NetworkConnectionSource

    fun provideUidGenerator(): UuidGenerator

    fun provideUserNameSource(): UserNameSource

    fun provideUserIdSource(): UserIdSource

    fun provideChatConfigProvider(): ChatConfigProvider

    fun providePrivateChatEnabledProvider(): PrivateChatEnabledProvider

    fun provideShareUrlProvider(): ShareUrlProvider

    fun provideChatMessagesEnabledProvider(): ChatMessagesEnabledProvider

    fun provideChatConnectionRepository(): ChatRegistrationRepository
}
