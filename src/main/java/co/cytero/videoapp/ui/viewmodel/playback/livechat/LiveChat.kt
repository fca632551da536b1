package co.cytero.videoapp.ui.viewmodel.playback.livechat

import android.view.ViewGroup
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.playback.chat.ChatsController
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.error.ChatError
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.error.ChatErrorView
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.list.LiveChatList
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.list.LiveChatListView
import io.reactivex.disposables.Disposable

/**
 * One chat page: its message list, its input field and, when the messages cannot be loaded, an
 * error state with a retry button.
 */
object LiveChat {

    interface View {

        fun createList(): LiveChatList.View

        fun createInputField(): LiveChatInputField.View

        /**
         * Shows the error state and returns it.
         */
        fun showError(): ChatError.View

        fun hideError()

        class Impl(private val root: ViewGroup) : View {

            override fun createList(): LiveChatList.View = LiveChatListView(root)

            override fun createInputField(): LiveChatInputField.View = LiveChatInputField.View.Impl(root)

            override fun showError(): ChatError.View = ChatErrorView(root)

            override fun hideError() {
                root.find<android.view.View>(R.id.view_error_state).hide()
            }
        }
    }

    /**
     * Lives as long as the chat; a page view is bound to it while shown.
     */
    interface ViewModel : Disposable {

        fun bind(view: View)

        fun unbind()

        class Impl(
            private val chat: ChatsController.Chat,
            private val factory: LiveChatViewModelFactory,
            private val schedulers: SchedulersSet,
            private val openLogin: (EmailAuthParameters) -> Unit,
            disposable: MainDisposable = MainDisposable()
        ) : ViewModel, Disposable by disposable {

            /**
             * Holds the view models of the bound view; binding again disposes the previous ones.
             */
            private val binding = disposable.newChildSwapDisposable()

            override fun bind(view: View) {
                binding.set { bindViews(view) }
            }

            override fun unbind() {
                binding.clear()
            }

            /**
             * Messages are loaded for each binding. When loading fails the error state is shown;
             * retry hides it and binds the view again, which loads the messages again.
             */
            private fun bindViews(view: View): Disposable {
                val views = MainDisposable()
                view.hideError()
                val messagesSource = factory.createMessagesSource(chat, views)
                val list = factory.createChatList(view.createList(), chat, messagesSource, openLogin)
                views += list
                views += factory.createInputField(view.createInputField(), chat, openLogin)
                views += list.error
                    .take(1)
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        val error = factory.createChatError(view.showError())
                        views += error
                        views += error.retry
                            .take(1)
                            .subscribeNoErrors { bind(view) }
                    }
                return views
            }
        }
    }
}
