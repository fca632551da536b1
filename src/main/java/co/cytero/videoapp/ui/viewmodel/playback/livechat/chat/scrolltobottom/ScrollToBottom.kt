/*
 * Pairs the scroll-to-bottom button contract, with its clicks and visibility setter, with a view
 * model that exposes the clicks again.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.scrolltobottom

import io.reactivex.Observable

object ScrollToBottom {
    interface View {
        val click: Observable<Unit>
        fun setVisibility(isVisible: Boolean)
    }

    interface ViewModel : tv.powr.arch.ViewModel {
        val clicks: Observable<Unit>
    }
}
