/*
 * Runs the live chat text input: the view widget forwards calls to a shared base input field and
 * can open the profile editing screen, and the view model wires the widget to chat services. The
 * view model builds reactive streams in its init block and adds each subscription to itself
 * through plusAssign, so disposing the view model ends them all. One shared stream of chat
 * permission drives focusability, the hint and what a tap on the input does. Sending merges send
 * clicks and enter presses, posts each message, and toggles the progress indicator and the send
 * button while a request is in flight.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.chat.ChatMessageRequest
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.chat.ChatService
import co.cytero.core.data.entity.chat.ChatMessagesEnabled
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.profile.UserIdSource
import co.cytero.core.data.profile.UserNameSource
import co.cytero.core.ui.viewmodels.BaseInputField
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.DO_NOTHING
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import tv.powr.koptional.rxjava2.filterSome

object LiveChatInputField {
    interface View : BaseInputField.View {
        fun showFillProfileScreen()
        
        class Impl(private val view: ViewGroup) : View, BaseInputField.View by BaseInputField.View.Impl(view) {
            // The view's context is cast to Activity, so this widget must be inflated in an
            // Activity and not in an application or wrapped context. overridePendingTransition is
            // called after startActivity so the slide-up animation applies to that launch.
            override fun showFillProfileScreen() {
                (view.context as Activity).startActivity(Intent(view.context, EditDetailsActivity::class.java))
                (view.context as Activity).overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out)
            }
        }
    }

    interface ViewModel : Disposable, BaseInputField.ViewModel {

        /**
         * handleBanned chooses how a ban is shown: when true the input is locked and the hint
         * gives the ban end time, and when false a banned user keeps a focusable input and the
         * plain hint.
         */
        class Impl(
            private val view: LiveChatInputField.View,
            private val chatService: ChatService,
            private val activityHolder: ActivityHolder,
            private val schedulersSet: SchedulersSet,
            chatMessagesEnabledProvider: ChatMessagesEnabledProvider,
            private val userNameSource: UserNameSource,
            private val userIdSource: UserIdSource,
            private val sessionManager: SessionManager,
            private val timeDateFormatter: TimeDateFormatter,
            private val stringResources: StringResources,
            private val handleBanned: Boolean,
            private val openLogin: (EmailAuthParameters) -> Unit,
        ) : ViewModel, BaseInputField.ViewModel by BaseInputField.ViewModel.Impl(view, stringResources) {

            /**
             * replay(1) with refCount lets the focus, hint and click streams share one upstream
             * subscription, and a late subscriber gets the latest value at once. When every
             * subscriber disposes, the upstream is disconnected.
             */
            private val chatMessagesEnabled = chatMessagesEnabledProvider
                .provideChatMessagesEnabled()
                .replay(1)
                .refCount()

            init {
                // Hide the keyboard on touches outside the focused input, or when a message is sent
                plusAssign(
                    view
                        .inputFieldFocused
                        .switchMap { isInputFocused ->
                            when (isInputFocused) {
                                // switchMap listens to activity touches only while the input has
                                // focus, and switches to a silent stream once focus is lost. A
                                // touch inside the input maps to false and is then filtered out.
                                true -> activityHolder.onTouchEvent
                                else -> Observable.never()
                            }
                        }
                        .map { (x, y) ->
                            !view.intersectsTouch(x, y)
                        }
                        .mergeWith(view.sendClicked.map { true })
                        .mergeWith(view.enterPressed.map { true })
                        .filterTrue()
                        .observeOn(schedulersSet.main)
                        .subscribeNoErrors {
                            view.hideKeyboard()
                        }
                )

                observeChatMessagesEnabled()
                observeSendingMessages()
            }

            private fun observeSendingMessages() {
                // withLatestFrom drops any send until user name, user id and session user have
                // each emitted a present value. share() makes the optimistic and server branches
                // use one upstream, so each click builds a single request.
                val messageToSend = view
                    .sendClicked
                    .mergeWith(view.enterPressed)
                    .withLatestFrom(
                        userNameSource.userName.filterSome(),
                        userIdSource.id.filterSome(),
                        sessionManager.user.filterSome()
                    ) { message, userNames, id, user ->
                        ChatMessageRequest(
                            userNames.displayName,
                            id,
                            message.toString(),
                            ChatMessageRequest.Metadata(user.isVerified),
                        )
                    }
                    .share()

                // Marks sending as started as soon as a request is built, before any network
                // reply.
                val optimisticSending = messageToSend.map {
                    true
                }

                // switchMap drops the reply of an earlier send when a newer one starts. Every
                // result, success or not, ends the sending state. The text is cleared only on
                // success, so a failed message stays in the field to be sent again.
                val serverSending = messageToSend
                    .switchMap { chatMessageRequest ->
                        chatService.sendMessage(chatMessageRequest)
                    }
                    .observeOn(schedulersSet.main)
                    .doOnNext { result ->
                        if (result is NetworkResult.Success) {
                            view.clearText()
                        }
                    }
                    .map {
                        false
                    }

                // Emits true while a message is being sent
                Observable
                    .merge(optimisticSending, serverSending)
                    .distinctUntilChanged()
                    .share()
                    .let { sendingMessage ->
                        plusAssign(
                            sendingMessage
                                .startWith(false)
                                .distinctUntilChanged()
                                .observeOn(schedulersSet.main)
                                .subscribeNoErrors(view::setProgressVisibility)
                        )

                        // Shows the send button only when the progress indicator is hidden.
                        // startWith(false) keeps the button visible before the first send.
                        plusAssign(
                            sendingMessage
                                .startWith(false)
                                .map { sending ->
                                    !sending
                                }
                                .distinctUntilChanged()
                                .observeOn(schedulersSet.main)
                                .subscribeNoErrors(view::setSendButtonVisibility)
                        )
                    }
            }

            private fun observeChatMessagesEnabled() {
                plusAssign(
                    chatMessagesEnabled
                        .map { messagesEnabled ->
                            when (messagesEnabled) {
                                // Only Enabled, or a ban when handleBanned is false, makes the
                                // input focusable. startWith(false) keeps it locked until the
                                // provider emits its first value.
                                ChatMessagesEnabled.Enabled -> true
                                is ChatMessagesEnabled.Disabled.Banned -> !handleBanned
                                else -> false
                            }
                        }
                        .startWith(false)
                        .distinctUntilChanged()
                        .observeOn(schedulersSet.main)
                        .subscribeNoErrors(view::setFocusableInput)
                )

                // In this mode the hint follows each change in chat permission.
                // distinctUntilChanged skips setHint when the text is unchanged.
                if (handleBanned) {
                    plusAssign(
                        chatMessagesEnabled
                            .map { messagesEnabled ->
                                when (messagesEnabled) {
                                    is ChatMessagesEnabled.Disabled.Banned -> {
                                        // A ban with no end time uses the generic banned hint.
                                        // Otherwise until is turned into a Long and shown as a
                                        // medium date with a short time.
                                        when (val until = messagesEnabled.until) {
                                            null -> stringResources.getString(R.string.chat_editor_hint_banned)
                                            else -> stringResources.getString(
                                                R.string.chat_editor_hint_banned_until,
                                                timeDateFormatter.formatDateTime(
                                                    until.toLong(),
                                                    TimeDateFormatter.Type.Medium,
                                                    TimeDateFormatter.Type.Short,
                                                )
                                            )
                                        }
                                    }
                                    else -> stringResources.getString(R.string.chat_editor_hint)
                                }
                            }
                            .distinctUntilChanged()
                            .observeOn(schedulersSet.main)
                            .subscribeNoErrors(view::setHint)
                    )
                } else {
                    // Without ban handling the hint is set once, straight away, and never updated.
                    view.setHint(stringResources.getString(R.string.chat_editor_hint))
                }

                plusAssign(
                    view.inputFieldClicked
                        .mapToLatestFrom(chatMessagesEnabled)
                        .subscribeNoErrors {
                            // mapToLatestFrom pairs each tap with the most recent permission, so
                            // taps made before the provider emits are ignored. Banned and Enabled
                            // users get no redirect on tap.
                            when (it) {
                                // Anonymous users are sent to login, with the origin tag
                                // "from_live_chat".
                                ChatMessagesEnabled.Disabled.Anonymous -> openLogin(
                                    EmailAuthParameters(
                                        true,
                                        false,
                                        "from_live_chat"
                                    )
                                )
                                // A user with no display name is sent to the profile editor to set
                                // one before chatting.
                                ChatMessagesEnabled.Disabled.EmptyName -> view.showFillProfileScreen()
                                is ChatMessagesEnabled.Disabled.Banned,
                                ChatMessagesEnabled.Enabled,
                                -> DO_NOTHING
                            }
                        }
                )
            }
        }
    }
}
