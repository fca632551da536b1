/*
 * Mute contract: the view emits users to mute and shows toasts, while the view model signals when
 * login is required.
 */
package co.cytero.videoapp.ui.viewmodel.mute.user.mute

import io.reactivex.Observable
import tv.powr.mute.User

object Mute {
    interface ViewModel : tv.powr.arch.ViewModel {
        val loginRequired: Observable<Unit>
    }

    interface View {
        val onMuteUser: Observable<User>

        fun showToast(text: String)
    }
}
