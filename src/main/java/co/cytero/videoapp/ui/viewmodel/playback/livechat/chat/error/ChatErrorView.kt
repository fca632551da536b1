/*
 * Binds the chat error layout. It finds the error container and the reload button inside the given
 * root, turns the button's clicks into the retryClicked stream, and shows the container as soon as
 * the view is built.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.error

import android.view.ViewGroup
import android.widget.Button

import co.cytero.extenstions.find
import co.cytero.extenstions.show
import co.cytero.videoapp.R

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable

internal class ChatErrorView(root: ViewGroup) : ChatError.View {
    private val container : ViewGroup = root.find<ViewGroup>(R.id.view_error_state)
    private val retryButton : Button = root.find<Button>(R.id.reload)

    override val retryClicked: Observable<Unit> = retryButton.clicks()

    init {
        container.show()
    }
}
