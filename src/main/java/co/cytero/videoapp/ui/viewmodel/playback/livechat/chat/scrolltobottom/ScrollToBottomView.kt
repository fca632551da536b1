/*
 * Implements the scroll-to-bottom view over an ImageButton. click emits once for each press
 * through RxBinding's clicks(), and setVisibility passes the change on to a fading visibility
 * helper.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.scrolltobottom

import android.widget.ImageButton
import co.cytero.extenstions.setVisibilityWithFade
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable

class ScrollToBottomView(
    private val scrollToBottom: ImageButton
) : ScrollToBottom.View {
    override val click: Observable<Unit> = scrollToBottom.clicks()

    override fun setVisibility(isVisible: Boolean) {
        scrollToBottom.setVisibilityWithFade(isVisible)
    }
}
