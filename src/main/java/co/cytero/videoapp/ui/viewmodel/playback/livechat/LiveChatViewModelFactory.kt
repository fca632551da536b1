/*
 * Builds every view model of the playback screen's live chat widget from one set of playback
 * dependencies. The root view model receives the factory itself, and each chat page's view model
 * calls back into it on every binding for a messages source, a list, an input field and an error
 * state. The list view model also receives the factory. Impl creates the chats controller and the
 * mute factory lazily, once, and shares them with every chat. Long-lived pieces get the factory's
 * disposable, while each page's history request is tied to the disposable the caller passes for
 * that binding.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat

import co.cytero.core.data.chat.ChatServiceFactory
import co.cytero.core.data.chat.MessagesSource
import co.cytero.core.data.chat.MessagesWithHistorySource
import co.cytero.core.data.chat.MuteFilteringMessageSource
import co.cytero.core.data.playback.chat.ChatsController
import co.cytero.core.data.playback.di.dependencies.PlaybackDependencies
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.core.ui.viewmodel.Dialog
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.viewmodel.mute.user.MuteFactory
import co.cytero.videoapp.ui.viewmodel.mute.user.mute.Mute
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.error.ChatError
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.error.ChatErrorViewModel
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.list.LiveChatList
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.list.LiveChatListViewModel
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.scrolltobottom.ScrollToBottom
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.scrolltobottom.ScrollToBottomViewModel
import io.reactivex.Observable

/**
 * Builds the view models of the live chat widget of the playback screen.
 */
interface LiveChatViewModelFactory {

    /**
     * Builds the view model of the whole widget; the openLogin callback given here is the one the
     * root can pass on to the pages it creates.
     */
    fun createRoot(view: LiveChats.View, openLogin: (EmailAuthParameters) -> Unit): LiveChats.ViewModel

    /**
     * One view model per chat; it keeps this factory and asks it for fresh list, input and error
     * view models each time a page view is bound.
     */
    fun createLiveChat(chat: ChatsController.Chat, openLogin: (EmailAuthParameters) -> Unit): LiveChat.ViewModel

    /**
     * The chat's messages without those of muted users; the history request is tied to [disposable].
     */
    fun createMessagesSource(chat: ChatsController.Chat, disposable: AddDisposable): MessagesSource

    /**
     * The messages source is created by the caller and passed in, so the caller decides which
     * disposable owns the history request behind the list.
     */
    fun createChatList(
        view: LiveChatList.View,
        chat: ChatsController.Chat,
        messagesSource: MessagesSource,
        openLogin: (EmailAuthParameters) -> Unit
    ): LiveChatList.ViewModel

    fun createInputField(
        view: LiveChatInputField.View,
        chat: ChatsController.Chat,
        openLogin: (EmailAuthParameters) -> Unit
    ): LiveChatInputField.ViewModel

    fun createChatError(view: ChatError.View): ChatError.ViewModel

    /**
     * Each mute view model comes from the one shared mute factory, so every chat built here sees
     * the same mutes in progress.
     */
    fun createMute(view: Mute.View): Mute.ViewModel

    /**
     * isVisible is passed through unchanged to the scroll-to-bottom view model, together with the
     * factory's schedulers.
     */
    fun createScrollToBottom(view: ScrollToBottom.View, isVisible: Observable<Boolean>): ScrollToBottom.ViewModel

    /**
     * One chats controller and one mute factory serve every chat this factory builds, so all chats
     * share the muted users and the mutes in progress.
     */
    class Impl(
        private val dependencies: PlaybackDependencies,
        private val activityHolder: ActivityHolder,
        private val playbackQueueController: PlaybackQueueController,
        private val disposable: AddDisposable
    ) : LiveChatViewModelFactory {

        /**
         * Fetched once when the factory is constructed and reused by every view model it builds.
         */
        private val schedulers = dependencies.provideSchedulersSet()

        private val stringResources = dependencies.provideStringResources()

        /**
         * Built eagerly from the activity held at construction. The root view model and the mute
         * factory share this one dialog factory.
         */
        private val dialogFactory = Dialog.Factory.Impl(activityHolder.activity)

        /**
         * Lazy, so it is created only when a list, a messages source or a mute first needs it. Its
         * muteSource and muteProgressSource are then shared by all chats.
         */
        private val muteFactory by lazy {
            MuteFactory.Impl(dependencies, disposable, dialogFactory)
        }

        /**
         * Lazy and single; createRoot reads it, so it exists once the root view model is built. It
         * is given the factory's own disposable, not a per-page one.
         */
        private val chatsController by lazy {
            ChatsController.Impl(
                ChatServiceFactory.Impl(
                    dependencies.provideNetworkConnectionSource(),
                    schedulers,
                    dependencies.provideChatConfigProvider(),
                    dependencies.provideChatConnectionRepository()
                ),
                dependencies.provideUidGenerator(),
                dependencies.providePrivateChatEnabledProvider(),
                playbackQueueController,
                disposable
            )
        }

        /**
         * Passes this factory to the root so the root can build chat pages through createLiveChat.
         */
        override fun createRoot(view: LiveChats.View, openLogin: (EmailAuthParameters) -> Unit): LiveChats.ViewModel =
            LiveChats.ViewModel.Impl(
                view,
                activityHolder,
                this,
                dependencies.provideChatMessagesEnabledProvider(),
                chatsController,
                schedulers,
                stringResources,
                dialogFactory,
                dependencies.provideShareUrlProvider(),
                dependencies.permissionsProvider(),
                openLogin
            )

        override fun createLiveChat(
            chat: ChatsController.Chat,
            openLogin: (EmailAuthParameters) -> Unit
        ): LiveChat.ViewModel = LiveChat.ViewModel.Impl(chat, this, schedulers, openLogin)

        /**
         * Wraps the chat service in a source that also loads history, then filters it through the
         * shared mute source. The history request is tied to the disposable argument, not to the
         * factory's, so each binding's request is scoped to that binding's views.
         */
        override fun createMessagesSource(chat: ChatsController.Chat, disposable: AddDisposable): MessagesSource =
            MuteFilteringMessageSource(MessagesWithHistorySource(chat.service, disposable), muteFactory.muteSource)

        /**
         * Receives the shared mute progress stream and this factory, alongside the session
         * manager, the messages source and the chat.
         */
        override fun createChatList(
            view: LiveChatList.View,
            chat: ChatsController.Chat,
            messagesSource: MessagesSource,
            openLogin: (EmailAuthParameters) -> Unit
        ): LiveChatList.ViewModel = LiveChatListViewModel(
            view,
            activityHolder,
            this,
            muteFactory.muteProgressSource,
            dependencies.provideSessionManager(),
            messagesSource,
            chat,
            stringResources,
            schedulers,
            openLogin
        )

        /**
         * Chat bans concern the public chat only.
         */
        override fun createInputField(
            view: LiveChatInputField.View,
            chat: ChatsController.Chat,
            openLogin: (EmailAuthParameters) -> Unit
        ): LiveChatInputField.ViewModel = LiveChatInputField.ViewModel.Impl(
            view,
            chat.service,
            activityHolder,
            schedulers,
            dependencies.provideChatMessagesEnabledProvider(),
            dependencies.provideUserNameSource(),
            dependencies.provideUserIdSource(),
            dependencies.provideSessionManager(),
            dependencies.provideTimeDateFormatter(),
            stringResources,
            handleBanned = chat is ChatsController.Chat.Public,
            openLogin = openLogin
        )

        /**
         * The error view model is built fresh for each failed load; LiveChat adds it to the
         * binding's disposables.
         */
        override fun createChatError(view: ChatError.View): ChatError.ViewModel = ChatErrorViewModel(view)

        override fun createMute(view: Mute.View): Mute.ViewModel = muteFactory.createMute(view)

        override fun createScrollToBottom(
            view: ScrollToBottom.View,
            isVisible: Observable<Boolean>
        ): ScrollToBottom.ViewModel = ScrollToBottomViewModel(view, schedulers, isVisible)
    }
}
