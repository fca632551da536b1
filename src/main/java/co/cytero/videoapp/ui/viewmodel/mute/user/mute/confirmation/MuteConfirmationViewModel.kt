/*
 * Asks the user to confirm muting someone by showing a dialog as soon as the view model is built,
 * and reports confirmation by emitting that user on onConfirm. The factory holds the shared dialog
 * and string dependencies, so callers supply only the user.
 */
package co.cytero.videoapp.ui.viewmodel.mute.user.mute.confirmation

import co.cytero.core.data.platform.StringResources
import co.cytero.core.ui.viewmodel.Dialog
import co.cytero.videoapp.R

import io.reactivex.subjects.PublishSubject

import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.mute.User

class MuteConfirmationViewModel(
    dialogFactory: Dialog.Factory,
    stringResources: StringResources,
    user: User,
) : MuteConfirmation.ViewModel,
    ViewModel by BaseViewModel() {

    /**
     * A PublishSubject replays nothing, so a consumer must subscribe before OK is tapped to
     * receive the user. Cancelling emits nothing, and the subject is never completed here.
     */
    override val onConfirm: PublishSubject<User> = PublishSubject.create()

    /**
     * The handle returned by createDialog is added to this view model with +=, which the class
     * gets by delegation to BaseViewModel.
     */
    init {
        // Show consent dialog
        dialogFactory
            .createDialog(
                message = stringResources.getString(R.string.mute_consent, user.username),
                positiveButton = Dialog.Button(stringResources.getString(R.string.button_ok)) {
                    onConfirm.onNext(user)
                },
                negativeButton = Dialog.Button(stringResources.getString(R.string.button_cancel))
            ).let { this += it }
    }

    class Factory(
        private val dialogFactory: Dialog.Factory,
        private val stringResources: StringResources,
    ) : MuteConfirmation.Factory {

        override fun create(user: User): MuteConfirmation.ViewModel = MuteConfirmationViewModel(
            dialogFactory,
            stringResources,
            user,
        )
    }
}
