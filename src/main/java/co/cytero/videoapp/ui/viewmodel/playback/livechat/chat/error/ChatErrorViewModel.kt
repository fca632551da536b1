/*
 * Passes the view's retry clicks through unchanged as the retry stream, and takes its base
 * view-model behaviour by delegating to BaseViewModel.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat.chat.error

import io.reactivex.Observable

import tv.powr.arch.BaseViewModel

internal class ChatErrorViewModel(view: ChatError.View) : ChatError.ViewModel,
    tv.powr.arch.ViewModel by BaseViewModel() {
    override val retry: Observable<Unit> = view.retryClicked
}
