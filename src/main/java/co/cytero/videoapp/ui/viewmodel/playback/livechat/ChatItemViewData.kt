/*
 * Describes the rows of a live chat list. Each row is either a welcome row or a user message
 * carrying its author, time, verified flag and a three-state mute control.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat

import tv.powr.mute.User

sealed class ChatItemViewData {
    abstract val id: Long
    abstract val message: String

    data class WelcomeItem(override val id: Long, override val message: String)
        : ChatItemViewData()

    data class MessageItem(override val id: Long,
                           override val message: String,
                           val user: User,
                           val time: Long,
                           val mute: Mute,
                           val isVerified: Boolean) : ChatItemViewData() {
        /**
         * None has no mute control, while Muting and NotMuting each carry the content description
         * for their own state.
         */
        sealed class Mute {
            object None : Mute()
            data class Muting(val contentDescription: String) : Mute()
            data class NotMuting(val contentDescription: String) : Mute()
        }
    }
}
