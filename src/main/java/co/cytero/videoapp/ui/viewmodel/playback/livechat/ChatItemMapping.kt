package co.cytero.videoapp.ui.viewmodel.playback.livechat

import androidx.recyclerview.widget.DiffUtil
import co.cytero.core.data.chat.Message
import tv.powr.mute.User

/**
 * Rows match by id; the old row is the change payload, so a holder can animate what changed.
 */
internal val chatItemDiff = object : DiffUtil.ItemCallback<ChatItemViewData>() {
    override fun areItemsTheSame(oldItem: ChatItemViewData, newItem: ChatItemViewData): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ChatItemViewData, newItem: ChatItemViewData): Boolean =
        oldItem == newItem

    override fun getChangePayload(oldItem: ChatItemViewData, newItem: ChatItemViewData): Any = oldItem
}

/**
 * A received message as a chat row without a mute control; the id is made from the message's time
 * and content, so the same message keeps its row.
 */
internal fun Message.toMessageItem(): ChatItemViewData.MessageItem = ChatItemViewData.MessageItem(
    id = 31L * time + item.hashCode(),
    message = item.value,
    user = User(User.Id(item.userId), item.username),
    time = time,
    mute = ChatItemViewData.MessageItem.Mute.None,
    isVerified = item.metadata?.isVerified ?: false
)
