/*
 * Drives a live chat list screen: it turns the message stream into list items, marks each item
 * with a mute state, tracks whether the list should follow new messages, and connects or
 * disconnects the chat service as activity visibility changes. The init block starts every
 * subscription, and each is registered with the unary plus from the delegated ViewModel. The
 * scrollMode subject is shared state: gesture handling and button clicks write to it, and the
 * auto-scroll logic and the scroll-to-bottom control read it. Mute decoration is recomputed
 * whenever the messages, the users under mute progress or the session user change.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.list

import androidx.annotation.VisibleForTesting
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.chat.Message
import co.cytero.core.data.chat.MessagesSource
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.playback.chat.ChatsController
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterEqualTo
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.viewmodel.playback.livechat.ChatItemViewData
import co.cytero.videoapp.ui.viewmodel.playback.livechat.LiveChatViewModelFactory
import co.cytero.videoapp.ui.viewmodel.playback.livechat.toMessageItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.mute.User
import tv.powr.mute.source.MuteProgressSource

class LiveChatListViewModel(private val view: LiveChatList.View,
                            private val activityHolder: ActivityHolder,
                            private val factory: LiveChatViewModelFactory,
                            private val muteProgressSource: MuteProgressSource,
                            private val sessionManager: SessionManager,
                            private val messagesSource: MessagesSource,
                            private val chat: ChatsController.Chat,
                            private val stringResources: StringResources,
                            private val schedulers: SchedulersSet,
                            private val openLogin: (params: EmailAuthParameters) -> Unit)
    : LiveChatList.ViewModel, tv.powr.arch.ViewModel by BaseViewModel() {

    /**
     * Error events come straight from the messages source, converted with the events() extension.
     */
    override val error = messagesSource.error.events()

    /**
     * Auto means the list follows new messages, and Manual means the user has scrolled away from
     * the bottom; the default value lets withLatestFrom in observeScrollingBehaviour produce
     * output before any gesture happens.
     */
    private val scrollMode = BehaviorSubject.createDefault(ScrollMode.Auto)

    init {
        +Observables.doOnDispose { view.destroy() }
        observeMessages()
        observeMute()
        observeScrollingBehaviour()
        reconnectChat()
    }

    /**
     * The first stream shows the progress indicator at subscription (startWith(true)) and hides it
     * on the first message list. The second uses switchMap so a newer message list drops the older
     * mute combination; combineLatest emits only after both mute progress and the session user
     * have emitted.
     */
    private fun observeMessages() {
        +messagesSource.messages
                .map { false }
                .startWith(true)
                .observeOn(
                        schedulers.main
                )
                .subscribeNoErrors(
                        view::setProgressVisibility
                )

        +messagesSource.messages
                .map(this::mapMessages)
                .switchMap { messagesViewData ->
                    Observable.combineLatest(
                            muteProgressSource.usersUnderProgress,
                            sessionManager.user
                    ) { users, currentUser ->
                        messagesViewData.map { changeMuteState(it, users, currentUser) }
                    }
                }
                .observeOn(
                        schedulers.main
                )
                .subscribeNoErrors(
                        view::setItems
                )
    }

    private fun observeMute() {
        // Private chats get no mute control, which matches changeMuteState giving Mute.None for
        // every item there.
        if (chat is ChatsController.Chat.Private) {
            return
        }
        +factory.createMute(
                view.provideMuteView()
        ).apply {
            +loginRequired
                    .subscribeNoErrors {
                        // Triggered when the mute control reports that the user must log in; the
                        // login flow cannot be skipped.
                        openLogin(EmailAuthParameters(
                                ignoreProfileInfo = true,
                                skippable = false,
                                from = "from_live_chat"
                        ))
                    }
        }
    }

    @VisibleForTesting
    internal fun mapMessages(messages: List<Message>): List<ChatItemViewData> {
        // An empty message list is replaced by a single welcome item, so the list never appears
        // blank.
        return messages.map {
            it.toMessageItem()
        }
                .ifEmpty {
                    // Any chat that is not Public, including Private, gets the welcome text with
                    // an invite.
                    val messageRes = if (chat is ChatsController.Chat.Public) {
                        R.string.chat_welcome_message
                    } else {
                        R.string.chat_welcome_message_with_invite
                    }
                    // The string resource id, converted to Long, serves as the welcome item's id.
                    listOf(
                            ChatItemViewData.WelcomeItem(
                                    messageRes.toLong(),
                                    stringResources.getString(messageRes)
                            )
                    )
                }
    }

    @VisibleForTesting
    internal fun changeMuteState(item: ChatItemViewData,
                                 mutingUsers: Set<User>,
                                 currentUser: Optional<co.cytero.core.api.model.User>): ChatItemViewData {
        // Only MessageItem entries get a mute state, and other items pass through unchanged. For
        // example, in a public chat where the author id 5 is in mutingUsers and the current user
        // id is 7, the result is Muting with the muting hint. If the current user is 5, the result
        // is None.
        return if (item is ChatItemViewData.MessageItem) {
            val muting = mutingUsers.any { it.id == item.user.id }
            // An Optional that is not Some yields null here, so that comparison alone does not
            // match a user.
            val isCurrentUser = (currentUser as? Some)?.value?.id == item.user.id.value
            val mute = when {
                chat is ChatsController.Chat.Private -> ChatItemViewData.MessageItem.Mute.None
                isCurrentUser -> ChatItemViewData.MessageItem.Mute.None
                muting -> ChatItemViewData.MessageItem.Mute.Muting(
                        stringResources.getString(R.string.muting_hint, item.user.username)
                )
                else -> ChatItemViewData.MessageItem.Mute.NotMuting(
                        stringResources.getString(R.string.mute_hint, item.user.username)
                )
            }
            item.copy(
                    mute = mute
            )
        } else {
            item
        }
    }

    private fun observeScrollingBehaviour() {
        // Button clicks are relayed through this subject so that they both reset scrollMode and
        // trigger a scroll below.
        val buttonClicks = PublishSubject.create<Unit>()
        +factory.createScrollToBottom(
                view.provideScrollToBottomView(),
                scrollMode.distinctUntilChanged().map { it == ScrollMode.Manual }
        ).apply {

            +clicks
                    .observeOn(
                            schedulers.main
                    )
                    .subscribeNoErrors(
                            buttonClicks::onNext
                    )
        }

        +Observable.merge(
                view.onScrollStateChanged
                        .filterEqualTo(LiveChatList.ScrollState.Idle),
                view.onTouchEvents
        )
                .map { if (view.canScrollDown()) ScrollMode.Manual else ScrollMode.Auto }
                .mergeWith(
                        buttonClicks.map { ScrollMode.Auto }
                )
                .mergeWith(
                        sessionManager.sessionType
                                .map { it.isAuthorized() }
                                .filterTrue()
                                .map { ScrollMode.Auto }
                )
                .distinctUntilChanged()
                .observeOn(
                        schedulers.main
                )
                .subscribeNoErrors(
                        scrollMode
                )

        +view.onMessagesUpdated
                .withLatestFrom(scrollMode) { _, scrollMode ->
                    scrollMode == ScrollMode.Auto
                }
                .mergeWith(
                        buttonClicks.map { true }
                )
                .filterTrue()
                .observeOn(
                        schedulers.main
                )
                .subscribeNoErrors {
                    view.scrollToBottom()
                }
    }

    /**
     * startWith(true) connects as soon as the view model is created. distinctUntilChanged prevents
     * repeated connect or disconnect calls for the same visibility. The calls run on the io
     * scheduler.
     */
    private fun reconnectChat() {
        +activityHolder.visibility
                .startWith(true)
                .distinctUntilChanged()
                .observeOn(
                        schedulers.io
                )
                .subscribeNoErrors { visible ->
                    if (visible) {
                        chat.service.connect()
                    } else {
                        chat.service.disconnect()
                    }
                }
    }

    @VisibleForTesting
    internal enum class ScrollMode {
        Manual,
        Auto
    }
}
