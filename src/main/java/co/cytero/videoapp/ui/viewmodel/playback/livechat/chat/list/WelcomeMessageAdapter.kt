/*
 * Binds the chat list's welcome entries through the delegate adapter base. isMatchingType sends
 * only WelcomeItem values here, and each one reuses the regular chat row layout. The view holder
 * looks up its views once, when it is built. On bind it hides the name, date, separator and mute
 * control, then shows only the message text.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.list

import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import co.cytero.common.patterns.DelegateAdapter.BaseListItemDelegateAdapter
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.playback.livechat.ChatItemViewData
import co.cytero.videoapp.ui.viewmodel.playback.livechat.ChatItemViewData.WelcomeItem

class WelcomeMessageAdapter : BaseListItemDelegateAdapter<WelcomeItem, ChatItemViewData, BaseViewHolder<WelcomeItem>>() {

    @LayoutRes
    override fun getLayoutRes(): Int = R.layout.item_chat

    override fun isMatchingType(item: Any): Boolean = item is WelcomeItem

    override fun createViewHolder(view: View): BaseViewHolder<WelcomeItem> = ViewHolder(view)

    class ViewHolder(view: View) : BaseViewHolder<WelcomeItem>(view) {

        private val username = view.find<TextView>(R.id.chatName)
        private val date = view.find<TextView>(R.id.chatDate)
        private val message = view.find<TextView>(R.id.chatMessage)
        private val chatSeparator = view.find<View>(R.id.chatSeparator)
        private val mute = view.find<View>(R.id.mute)

        // Nothing here makes these views visible again, so every row bound by this holder shows
        // only the message.
        override fun bind(item: WelcomeItem) {
            username.hide()
            date.hide()
            chatSeparator.hide()
            mute.hide()

            message.text = item.message
        }
    }

}
