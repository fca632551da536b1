/*
 * Defines how the chat error state works: the view reports clicks on the retry control, and the
 * view model passes them on as a retry stream.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.error

import io.reactivex.Observable

object ChatError {

    interface ViewModel : tv.powr.arch.ViewModel {
        val retry : Observable<Unit>
    }

    interface View {
        val retryClicked : Observable<Unit>
    }
}
