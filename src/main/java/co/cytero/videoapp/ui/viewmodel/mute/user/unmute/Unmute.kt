/*
 * Contract between an unmute screen, which supplies users to unmute and shows toasts, and its view
 * model.
 */
package co.cytero.videoapp.ui.viewmodel.mute.user.unmute

import io.reactivex.Observable

import tv.powr.mute.User

object Unmute {

    interface ViewModel : tv.powr.arch.ViewModel

    interface View {

        val onUnmuteUser: Observable<User>

        fun showToast(text: String)
    }
}
