/*
 * Builds chat services for a video, either public or scoped by a secret chat key. Both factory
 * methods derive a chat id string and pass it to createChatService, which wires it to
 * ChatService.Impl with the shared dependencies. One ChatApiProvider is built per factory and
 * reused by every service it creates.
 */
package co.cytero.core.data.chat

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.videoapp.util.AppSettings
import tv.powr.chat.data.source.ChatRegistrationRepository

interface ChatServiceFactory {

    fun createPublic(videoId: VideoId, disposable: AddDisposable): ChatService
    fun createPrivate(videoId: VideoId, secretChatKey: SecretChatKey, disposable: AddDisposable): ChatService

    class Impl(
        private val networkConnectionSource: NetworkConnectionSource,
        private val schedulers: SchedulersSet,
        private val chatConfigProvider: ChatConfigProvider,
        private val chatRegistrationRepository: ChatRegistrationRepository
    ) : ChatServiceFactory {

        /**
         * Created once with the io scheduler, so every service from this factory shares the same
         * provider instance.
         */
        private val chatApiProvider = ChatApiProvider(chatConfigProvider, schedulers.io)

        private fun createChatId(videoId: VideoId) = ChatApi.ChatId("powr-${AppSettings.getMicrosite()}-${videoId.id}")
        /**
         * The private id is the public id plus the key, e.g. video id "42" and key "k1" give an id
         * ending "-42-k1" where the public one ends "-42", so each key maps to a separate chat.
         */
        private fun createPrivateChatId(videoId: VideoId, secretChatKey: SecretChatKey) = ChatApi.ChatId("powr-${AppSettings.getMicrosite()}-${videoId.id}-${secretChatKey.value}")

        /**
         * The caller's disposable is passed through unchanged alongside the shared provider,
         * repository and network source.
         */
        private fun createChatService(
            chatId: ChatApi.ChatId,
            disposable: AddDisposable
        ): ChatService {
            return ChatService.Impl(
                chatId,
                chatApiProvider,
                disposable,
                chatRegistrationRepository,
                networkConnectionSource
            )
        }

        override fun createPublic(
            videoId: VideoId,
            disposable: AddDisposable
        ) = createChatService(createChatId(videoId), disposable)

        override fun createPrivate(
            videoId: VideoId,
            secretChatKey: SecretChatKey,
            disposable: AddDisposable
        ) = createChatService(createPrivateChatId(videoId, secretChatKey), disposable)

    }

}
