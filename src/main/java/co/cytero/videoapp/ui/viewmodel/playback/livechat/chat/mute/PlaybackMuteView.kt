/*
 * Adapts mute clicks in the chat to the Mute contract. Each clicked MessageItem is mapped to its
 * user for onMuteUser, and showToast shows a long Toast using the root view's context.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.mute

import android.view.ViewGroup
import android.widget.Toast
import co.cytero.videoapp.ui.viewmodel.mute.user.mute.Mute
import co.cytero.videoapp.ui.viewmodel.playback.livechat.ChatItemViewData
import io.reactivex.Observable
import tv.powr.mute.User

class PlaybackMuteView(
    private val root: ViewGroup,
    onMuteClickedInternal: Observable<ChatItemViewData.MessageItem>
) : Mute.View {


    override val onMuteUser: Observable<User> = onMuteClickedInternal.map { message -> message.user }

    override fun showToast(text: String) {
        Toast.makeText(root.context, text, Toast.LENGTH_LONG).show()
    }
}
