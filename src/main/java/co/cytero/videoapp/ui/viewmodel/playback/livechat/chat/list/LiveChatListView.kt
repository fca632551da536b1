/*
 * Drives the chat RecyclerView. setItems passes each new list to a composite adapter, which diffs
 * it with chatItemDiff and sends each row to a delegate adapter. The list's touch, scroll and
 * list-update callbacks are exposed as observables: a listener is added when subscribed and
 * removed on disposal. Mute clicks from message rows go into one subject, which is also handed to
 * the mute view. Spacing and verified-icon decorations are added once in init, and destroy
 * detaches the adapter.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.list

import android.text.format.DateFormat
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.SpacesItemDecoration
import co.cytero.videoapp.ui.viewmodel.mute.user.mute.Mute
import co.cytero.videoapp.ui.viewmodel.playback.livechat.ChatItemViewData
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chatItemDiff
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.mute.PlaybackMuteView
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.scrolltobottom.ScrollToBottom
import co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.scrolltobottom.ScrollToBottomView

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

internal class LiveChatListView(private val root : ViewGroup) : LiveChatList.View {
    private val recyclerView: RecyclerView = root.find<RecyclerView>(R.id.list)
    private val scrollToBottom : ImageButton = root.find<ImageButton>(R.id.scroll_to_bottom)
    private val progress : ProgressBar = root.find<ProgressBar>(R.id.loading_view)
    /**
     * MessageItemAdapter pushes each clicked message here, and provideMuteView passes this same
     * subject to every PlaybackMuteView it creates.
     */
    private val onMuteClicked : PublishSubject<ChatItemViewData.MessageItem> = PublishSubject.create()

    /**
     * share lets all subscribers use one touch listener: the listener is added at the first
     * subscription and removed when the last subscriber disposes.
     */
    override val onTouchEvents: Observable<LiveChatList.TouchEvent> = Observable.create<LiveChatList.TouchEvent> {
        val listener = object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_UP -> {
                        it.onNext(LiveChatList.TouchEvent.Up)
                    }
                    MotionEvent.ACTION_MOVE -> it.onNext(LiveChatList.TouchEvent.Move)
                }

                // The default result is false, so the list still gets the gesture and observing
                // touches does not take over scrolling.
                return super.onInterceptTouchEvent(rv, e)
            }
        }

        recyclerView.addOnItemTouchListener(listener)

        it.setCancellable {
            recyclerView.removeOnItemTouchListener(listener)
        }

    }.share()

    /**
     * Shared like onTouchEvents, so one scroll listener serves every subscriber at a time.
     */
    override val onScrollStateChanged: Observable<LiveChatList.ScrollState> =
        Observable.create<LiveChatList.ScrollState> {
            val listener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    it.onNext(when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> LiveChatList.ScrollState.Scrolling
                        RecyclerView.SCROLL_STATE_SETTLING -> LiveChatList.ScrollState.Scrolling
                        else -> LiveChatList.ScrollState.Idle
                    })
                }
            }

            recyclerView.addOnScrollListener(listener)

            it.setCancellable {
                recyclerView.removeOnScrollListener(listener)
            }
        }.share()

    /**
     * MessageItemAdapter takes the MessageItem rows. It formats times with the device's time
     * format, which follows its 12 or 24 hour setting, and reports mute clicks into onMuteClicked.
     */
    private val adapter =
        AsyncCompositeDelegateAdapter<ChatItemViewData>(
            chatItemDiff,
            MessageItemAdapter(
                DateFormat.getTimeFormat(root.context),
                muteClicked = onMuteClicked::onNext
            ),
            WelcomeMessageAdapter()
        )

    /**
     * Emits Unit each time the adapter reports a list update. Unlike the touch and scroll streams
     * it is not shared, so each subscriber adds its own listener.
     */
    override val onMessagesUpdated: Observable<Unit> = Observable.create {
        val listener = AsyncCompositeDelegateAdapter.ListUpdateListener<ChatItemViewData> { _, _ ->
            it.onNext(Unit)
        }

        it.setCancellable {
            adapter.removeListUpdateListener(listener)
        }
        adapter.addListUpdateListener(listener)
    }

    init {
        // A fixed size lets the RecyclerView skip measuring itself again when only its contents
        // change.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        // Items get small_margin above and below and med_margin on the left and right.
        val smallMargin = root.resources.getDimensionPixelSize(R.dimen.small_margin)
        val medMargin = root.resources.getDimensionPixelSize(R.dimen.med_margin)
        recyclerView.addItemDecoration(
            SpacesItemDecoration(
                left = medMargin,
                top = smallMargin,
                right = medMargin,
                bottom = smallMargin
            )
        )
        addVerifiedIconItemDecoration()
    }

    private fun addVerifiedIconItemDecoration()  {
        val verifiedIcon = ContextCompat.getDrawable(recyclerView.context, R.drawable.verified_icon)
        // If the drawable cannot be loaded, the verified decoration is skipped and only the
        // spacing decoration stays.
        if (verifiedIcon != null) {
            // The icon is drawn square, with verified_icon_size as both width and height.
            val size = recyclerView.resources.getDimensionPixelSize(R.dimen.verified_icon_size)
            val verifiedItemDecoration = VerifiedMessageItemDecoration(verifiedIcon, width = size, height = size)
            recyclerView.addItemDecoration(verifiedItemDecoration)
        }
    }

    /**
     * Each call wraps the same scroll-to-bottom button in a new ScrollToBottomView.
     */
    override fun provideScrollToBottomView(): ScrollToBottom.View {
        return ScrollToBottomView(scrollToBottom)
    }

    /**
     * Each call creates a new PlaybackMuteView on the same onMuteClicked subject, so each instance
     * is given the same mute clicks.
     */
    override fun provideMuteView(): Mute.View {
        return PlaybackMuteView(root, onMuteClicked)
    }

    /**
     * Replaces the whole list. The adapter diffs it against the current one using chatItemDiff and
     * tells the onMessagesUpdated listeners about the update.
     */
    override fun setItems(messages: List<ChatItemViewData>) {
        adapter.submitList(messages)
    }

    override fun setProgressVisibility(isVisible: Boolean) {
        progress.setVisible(isVisible)
    }

    override fun scrollToBottom() {
        // The target is the last row: for 10 items the index is 9. With no items the index is -1,
        // and the method returns without scrolling.
        val index = adapter.itemCount - 1
        if (index < 0 || index >= adapter.itemCount) {
            return
        }

        // SNAP_TO_END lines up the bottom of the last row with the bottom of the list, so a tall
        // final message is shown down to its end.
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_END
        }
        scroller.targetPosition = index
        // Nothing scrolls if no layout manager is attached.
        recyclerView.layoutManager?.startSmoothScroll(scroller)
    }


    override fun canScrollDown(): Boolean {
        // Direction 1 means downward. false means the list already shows its bottom edge.
        return recyclerView.canScrollVertically(1)
    }

    override fun destroy() {
        // After this the RecyclerView no longer shows rows from this adapter and holds no
        // reference to it.
        recyclerView.adapter = null
    }

}
