/*
 * Defines how the live chat list works. The view reports touches, scroll state and applied list
 * updates as streams, takes items and scroll or progress commands, and hands out the
 * scroll-to-bottom and mute sub-views. The view model exposes only an error stream.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.list

import co.cytero.videoapp.ui.viewmodel.mute.user.mute.Mute
import co.cytero.videoapp.ui.viewmodel.playback.livechat.ChatItemViewData
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.scrolltobottom.ScrollToBottom

import io.reactivex.Observable

object LiveChatList {
    interface View {
        val onScrollStateChanged : Observable<ScrollState>
        val onTouchEvents : Observable<TouchEvent>
        val onMessagesUpdated: Observable<Unit>

        fun setItems(messages: List<ChatItemViewData>)

        fun canScrollDown(): Boolean

        fun scrollToBottom()

        fun setProgressVisibility(isVisible : Boolean)

        fun provideScrollToBottomView(): ScrollToBottom.View

        fun provideMuteView(): Mute.View

        fun destroy()
    }

    interface ViewModel : tv.powr.arch.ViewModel {
        val error: Observable<Unit>
    }

    /**
     * LiveChatListView produces these only from ACTION_UP and ACTION_MOVE and reports no other
     * motion events.
     */
    enum class TouchEvent {
        Up,
        Move
    }

    /**
     * LiveChatListView maps dragging and settling to Scrolling and every other RecyclerView scroll
     * state to Idle.
     */
    enum class ScrollState {
        Idle,
        Scrolling
    }
}
