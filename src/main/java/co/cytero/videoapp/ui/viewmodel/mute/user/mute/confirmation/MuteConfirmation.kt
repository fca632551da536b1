/*
 * Contract for a mute-confirmation view model that emits the chosen user once confirmed, with a
 * factory building one per user.
 */
package co.cytero.videoapp.ui.viewmodel.mute.user.mute.confirmation

import io.reactivex.Observable

import tv.powr.mute.User

object MuteConfirmation {

    interface ViewModel : tv.powr.arch.ViewModel {

        val onConfirm: Observable<User>
    }

    interface Factory {

        fun create(user: User): ViewModel
    }
}
