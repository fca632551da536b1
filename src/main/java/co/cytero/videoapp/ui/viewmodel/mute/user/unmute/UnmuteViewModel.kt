/*
 * Turns unmute requests from the view into calls to the mute service and reports some outcomes to
 * the view as toasts. The subscription is set up once in the constructor and added to this view
 * model, and each result is handled on the main scheduler.
 */
package co.cytero.videoapp.ui.viewmodel.mute.user.unmute

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.StringResources
import co.cytero.extenstions.ellipsize
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import io.reactivex.Observable

import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.mute.User
import tv.powr.mute.service.MuteService
import tv.powr.mute.service.Result

class UnmuteViewModel(
    private val view: Unmute.View,
    muteService: MuteService,
    private val stringResources: StringResources,
    schedulers: SchedulersSet,
) : Unmute.ViewModel, ViewModel by BaseViewModel() {

    init {
        // Each user goes to muteService.unmute through flatMap, so several requests can be in
        // flight at once and their results may arrive in a different order than the requests.
        val muteResult: (User) -> Observable<Result> = muteService::unmute
        view.onUnmuteUser
            .flatMap(muteResult)
            .observeOn(schedulers.main)
            .subscribeNoErrors(this::handleResult)
            .let { this += it }
    }

    /**
     * The when is the expression body and has no else branch, so it must cover every Result
     * subtype; a new subtype stops compilation until it is handled here. Only Success and Network
     * show a toast, both with the username shortened by ellipsize.
     */
    private fun handleResult(result: Result) = when(result) {
        is Result.Success -> {
            stringResources.getString(
                R.string.unmute_success,
                result.user.username.ellipsize(USERNAME_MAX_LENGTH),
            ).let { text -> view.showToast(text) }
        }
        is Result.Error.AlreadyDone -> {
            // No user-facing interaction
        }
        is Result.Error.AuthRequired -> {
            // No user-facing interaction
        }
        is Result.Error.Network -> {
            stringResources.getString(
                R.string.unmute_failed,
                result.user.username.ellipsize(USERNAME_MAX_LENGTH),
            ).let { text -> view.showToast(text) }
        }
    }

    private  companion object {

        /**
         * Limit passed to ellipsize for the username in both toast messages.
         */
        const val USERNAME_MAX_LENGTH = 50
    }
}
