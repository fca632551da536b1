/*
 * Renders MessageItem chat rows. The delegate adapter claims items of that type, inflates
 * item_chat and builds holders that all share one time formatter and one mute-click callback. A
 * full bind fills in username, time and message text and sets the mute controls at once. A payload
 * bind only updates the stored item and, if the mute state changed, fades between the mute button
 * and its progress spinner. The mute state decides which of the two controls is shown and whether
 * the button reacts to clicks.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.list

import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.setInvisible
import co.cytero.extenstions.setTouchArea
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.show
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.playback.livechat.ChatItemViewData

import java.text.DateFormat

import kotlin.properties.Delegates

/**
 * Every holder this adapter creates gets the same timeFormat and muteClicked.
 */
internal class MessageItemAdapter(private val timeFormat : DateFormat, private val muteClicked : (ChatItemViewData.MessageItem) -> Unit) : DelegateAdapter.BaseListItemDelegateAdapter<ChatItemViewData.MessageItem, ChatItemViewData, BaseViewHolder<in ChatItemViewData.MessageItem>>() {
    override fun isMatchingType(item: Any): Boolean {
        return item is ChatItemViewData.MessageItem
    }

    override fun getLayoutRes(): Int = R.layout.item_chat

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolder(view, timeFormat, muteClicked)
    }

    internal class ViewHolder(view: View, private val timeFormat: DateFormat, private val muteClicked : (ChatItemViewData.MessageItem) -> Unit) : BaseViewHolder<ChatItemViewData.MessageItem>(view) {
        /**
         * Set by both bind overloads. Because of Delegates.notNull, reading it before the first
         * bind throws IllegalStateException.
         */
        var item : ChatItemViewData.MessageItem by Delegates.notNull(); private set
        private val username: TextView = view.find<TextView>(R.id.chatName)
        private val date: TextView = view.find<TextView>(R.id.chatDate)
        private val message: TextView = view.find<TextView>(R.id.chatMessage)
        private val mute : ImageButton = view.find<ImageButton>(R.id.mute)
        private val muteProgress : ProgressBar = view.find<ProgressBar>(R.id.mute_progress)

        init {
            val touchArea = itemView.resources.getDimensionPixelSize(R.dimen.mute_touch_area)
            // Any existing touch delegate is cleared first. setTouchArea then widens the mute
            // button's touch area, using mute_touch_area for all four sides.
            itemView.touchDelegate = null
            itemView.setTouchArea(mute, touchArea, touchArea, touchArea, touchArea)
        }

        override fun bind(item: ChatItemViewData.MessageItem) {
            this.item = item

            username.text = item.user.username
            date.text = timeFormat.format(item.time)
            message.text = item.message

            // Not smooth, so a recycled holder shows its new mute state straight away, with no
            // fade.
            handleMuteState(item, false)
        }

        /**
         * Only a MessageItem payload with the same id as item is used. Any other payload is
         * skipped, and this overload never changes the name, time or text views.
         */
        override fun bind(item: ChatItemViewData.MessageItem, payloads: List<Any>) {
            payloads.forEach { payload ->
                if (payload is ChatItemViewData.MessageItem && payload.id == item.id) {
                    // Stored even when mute is unchanged, so item always matches the latest bind.
                    this.item = item
                    // A matching payload whose mute equals item's mute needs no visual change. If
                    // they differ, for example NotMuting then Muting, the controls fade.
                    if (item.mute == payload.mute) {
                        return@forEach
                    }
                    handleMuteState(item, true)

                } else {
                    return@forEach
                }
            }
        }

        /**
         * The click listener captures the message passed in here, so a click reports that item
         * even if this.item changes later without a mute change.
         */
        private fun handleMuteState(message : ChatItemViewData.MessageItem, isSmooth : Boolean) {
            when(message.mute) {
                is ChatItemViewData.MessageItem.Mute.NotMuting -> {
                    setMuteVisibility(true, isSmooth)
                    mute.setOnClickListener { muteClicked(message) }
                    mute.contentDescription = message.mute.contentDescription
                }
                is ChatItemViewData.MessageItem.Mute.Muting -> {
                    // While muting, the button is hidden and no longer reacts to clicks, so only
                    // the spinner is active.
                    setMuteVisibility(false, isSmooth)
                    mute.setOnClickListener(null)
                    muteProgress.contentDescription = message.mute.contentDescription
                }
                is ChatItemViewData.MessageItem.Mute.None -> {
                    // With None, neither the button nor the spinner is shown for this row.
                    mute.hide()
                    muteProgress.hide()
                    mute.setOnClickListener(null)
                }
            }
        }

        /**
         * visible = true shows the button and hides the spinner, and false does the reverse.
         * smooth chooses faded changes over immediate ones.
         */
        private fun setMuteVisibility(visible : Boolean, smooth : Boolean) {
            if (smooth) {
                // the mute button keeps its place in the layout when faded out
                mute.setVisibilityWithFade(visible, endVisibility = { View.INVISIBLE })
                muteProgress.setVisibilityWithFade(!visible)
            } else {
                if (visible) {
                    mute.show()
                } else {
                    // The faded path also leaves the button as View.INVISIBLE, so both paths end
                    // in the same layout.
                    mute.setInvisible()
                }
                muteProgress.setVisible(!visible)
            }
        }

        override fun unbind() {
            super.unbind()
            // Clearing the listener keeps a recycled holder from reporting the message it showed
            // before.
            mute.setOnClickListener(null)
        }
    }
}
