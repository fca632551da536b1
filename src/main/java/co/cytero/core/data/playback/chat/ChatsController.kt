/*
 * Keeps a public chat and an optional private chat in step with the playback queue's current
 * video, and exposes each as a BehaviorSubject of Optional that starts at None. When the queue
 * reaches Success and the current video is a live event, a public chat is built. If private chats
 * are enabled and the video carries a secret key, a private chat is built as well. Callers may
 * also ask for a new private chat, which gets a freshly generated key. Each chat's service is tied
 * to its own child disposable, which is cleared before the chat is replaced or removed.
 */
package co.cytero.core.data.playback.chat

import co.cytero.core.data.chat.ChatService
import co.cytero.core.data.chat.ChatServiceFactory
import co.cytero.core.data.chat.PrivateChatEnabledProvider
import co.cytero.core.data.chat.SecretChatKey
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.UuidGenerator
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional

interface ChatsController {
    val publicChat: Observable<Optional<Chat.Public>>
    val privateChat: Observable<Optional<Chat.Private>>
    val isPrivateChatEnabled: Boolean

    fun createPrivateChat()
    fun removePrivateChat()

    sealed class Chat {
        abstract val service: ChatService

        data class Public(
            override val service: ChatService
        ) : Chat()

        data class Private(
            override val service: ChatService,
            val secretKey: SecretChatKey,
            val playingVideoEntity: PlayingVideoEntity.LiveEvent
        ) : Chat()
    }

    class Impl(
        private val chatServiceFactory: ChatServiceFactory,
        uuidGenerator: UuidGenerator,
        privateChatEnabledProvider: PrivateChatEnabledProvider,
        playbackQueueController: PlaybackQueueController,
        disposable: AddDisposable
    ) : ChatsController {

        // Private chats can only be created with a secret key for live events.
        private val createPrivateChatTrigger = PublishSubject.create<Unit>()

        private val publicChatDisposable = disposable.newChildDisposable()
        private val privateChatDisposable = disposable.newChildDisposable()

        /**
         * Replays the last non-empty video, so mapToLatestFrom and withLatestFrom can use a video
         * emitted before the trigger, while refCount shares one upstream subscription.
         */
        private val currentVideo =
            playbackQueueController.currentVideo.filterSome().replay(1).refCount()

        override val isPrivateChatEnabled: Boolean = privateChatEnabledProvider.isEnabled()

        override val publicChat = BehaviorSubject.createDefault<Optional<Chat.Public>>(None)
        override val privateChat = BehaviorSubject.createDefault<Optional<Chat.Private>>(None)

        init {
            // Each Success state is mapped to the latest current video, and non-live videos are
            // dropped, so they never get a chat from this path.
            disposable += playbackQueueController.state
                .ofType(PlaybackQueueController.State.Success::class.java)
                .mapToLatestFrom(currentVideo)
                .ofType(PlayingVideoEntity.LiveEvent::class.java)
                .subscribeNoErrors { playingVideoEntity ->
                    createOpenChat(playingVideoEntity)

                    // The video's own key is reused, so this joins the private chat already tied
                    // to that key instead of starting a new one.
                    if (isPrivateChatEnabled && playingVideoEntity.secretChatKey != null) {
                        createPrivateChatInternal(
                            playingVideoEntity,
                            playingVideoEntity.secretChatKey
                        )
                    }
                }

            // The trigger is subscribed only when private chats are enabled, so otherwise
            // createPrivateChat emits into a subject with no subscribers and has no effect.
            if (isPrivateChatEnabled) {
                disposable += createPrivateChatTrigger
                    .withLatestFrom(currentVideo)
                    .subscribeNoErrors { (_, playingVideoEntity) ->
                        if (playingVideoEntity is PlayingVideoEntity.LiveEvent) {
                            // The key is the UUID with its dashes removed and lowercased:
                            // "123E4567-E89B-12D3-A456-426614174000" becomes
                            // "123e4567e89b12d3a456426614174000". Locale.US keeps the lowercasing
                            // the same on every device locale.
                            val secretKey = SecretChatKey(
                                uuidGenerator.createUuid().replace("-", "").lowercase(Locale.US)
                            )
                            createPrivateChatInternal(playingVideoEntity, secretKey)
                        }
                    }
            }

            disposable += playbackQueueController.state
                .filter {
                    // Error states pass through without clearing anything, so the chats survive an
                    // error. Every other non-Success state removes both chats.
                    it !is PlaybackQueueController.State.Success &&
                            it !is PlaybackQueueController.State.Error
                }
                .subscribeNoErrors {
                    // Remove chats when we don't have a selected video.
                    removePublicChat()
                    removePrivateChat()
                }
        }

        private fun createOpenChat(video: PlayingVideoEntity) {
            // Disposes the previous service's work before a new one is created. If the factory
            // returns null, the subject emits None.
            publicChatDisposable.clear()
            publicChat.onNext(
                chatServiceFactory.createPublic(video.video.id, publicChatDisposable)?.let {
                    Chat.Public(
                        it
                    )
                }.toOptional()
            )
        }

        private fun createPrivateChatInternal(
            video: PlayingVideoEntity.LiveEvent,
            secretKey: SecretChatKey
        ) {
            // Same replace-then-emit order as createOpenChat. The Private value also keeps the key
            // and the video, so subscribers can read which key the chat uses.
            privateChatDisposable.clear()
            privateChat.onNext(
                chatServiceFactory.createPrivate(
                    video.video.id,
                    secretKey,
                    privateChatDisposable
                )?.let {
                    Chat.Private(
                        it,
                        secretKey,
                        video
                    )
                }.toOptional()
            )
        }

        private fun removePublicChat() {
            publicChatDisposable.clear()
            publicChat.onNext(None)
        }

        override fun createPrivateChat() {
            // Does nothing until a current video has been emitted, because withLatestFrom drops
            // triggers that arrive earlier.
            createPrivateChatTrigger.onNext(Unit)
        }

        override fun removePrivateChat() {
            // Also called internally whenever the queue leaves a selected video.
            privateChatDisposable.clear()
            privateChat.onNext(None)
        }
    }
}
