/*
 * Turns mute requests from the view into confirmed mute calls. A request is checked against the
 * signed-in user, the muted list and the session type. It then triggers a login request, nothing,
 * or a confirmation dialog. Confirming pushes the user into onMuteConfirm, which calls
 * muteService.mute and maps each Result to a toast or a login request. All subscriptions go into
 * the base view model's container through plusAssign.
 */
package co.cytero.videoapp.ui.viewmodel.mute.user.mute

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.platform.StringResources
import co.cytero.extenstions.ellipsize
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.mute.user.mute.confirmation.MuteConfirmation
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.koptional.Some
import tv.powr.mute.User
import tv.powr.mute.service.MuteService
import tv.powr.mute.service.Result
import tv.powr.mute.source.MuteSource

class MuteViewModel(
    private val view: Mute.View,
    private val confirmationFactory: MuteConfirmation.Factory,
    private val muteService: MuteService,
    private val sessionManager: SessionManager,
    private val muteSource: MuteSource,
    private val stringResources: StringResources,
    private val schedulers: SchedulersSet
) : Mute.ViewModel, ViewModel by BaseViewModel() {

    /**
     * Emits both for anonymous sessions before any dialog and for AuthRequired results from the
     * service.
     */
    override val loginRequired = PublishSubject.create<Unit>()

    /**
     * A PublishSubject, so users confirmed while nothing is subscribed would be dropped.
     */
    private val onMuteConfirm = PublishSubject.create<User>()

    init {
        observeMuteResult()
        observeConfirmation()
    }

    /**
     * flatMap lets several mute calls run at once, so results may arrive out of order. They are
     * moved to the main thread before the view is touched.
     */
    private fun observeMuteResult() {
        plusAssign(
            onMuteConfirm.flatMap(muteService::mute)
                .observeOn(schedulers.main)
                .subscribeNoErrors(::handleResult)
        )
    }

    /**
     * Both toasts shorten the username to USERNAME_MAX_LENGTH. AlreadyDone and any other result
     * are ignored silently.
     */
    private fun handleResult(result: Result) {
        when (result) {
            is Result.Success -> {
                view.showToast(
                    stringResources.getString(
                        R.string.mute_success,
                        result.user.username.ellipsize(USERNAME_MAX_LENGTH)
                    )
                )
            }
            is Result.Error.Network -> {
                view.showToast(
                    stringResources.getString(R.string.mute_failed, result.user.username.ellipsize(USERNAME_MAX_LENGTH))
                )
            }
            is Result.Error.AuthRequired -> loginRequired.onNext(Unit)
            is Result.Error.AlreadyDone -> {
            }
            else -> {
            }
        }

    }

    private fun observeConfirmation() {
        plusAssign(
            sessionManager.user
                .switchMap {
                    // switchMap drops the previous onMuteUser subscription whenever the session
                    // user changes. Without a signed-in user, taps are ignored.
                    if (it is Some) {
                        // Tapping your own profile is filtered out. withLatestFrom emits only
                        // after mutedUsers and sessionType have each emitted once, so earlier taps
                        // are discarded.
                        view.onMuteUser
                            .filter { user -> user.id.value != it.value.id }
                            .withLatestFrom(
                                muteSource.mutedUsers, sessionManager.sessionType
                            ) { user, mutedUsers, sessionType ->
                                Triple(user, mutedUsers.any { mutedUser -> mutedUser.id == user.id }, sessionType.isAnonymous())
                            }
                    } else Observable.empty()
                }
                .observeOn(schedulers.main)
                .subscribeNoErrors { (user, alreadyMuted, isAnonymous) ->
                    when {
                        // Checked first, so an anonymous session asks for login even for an
                        // already muted user.
                        isAnonymous -> loginRequired.onNext(Unit)
                        alreadyMuted -> {
                        }
                        else -> showConfirmationDialog(user)
                    }
                }
        )
    }

    /**
     * The confirmation is kept in this view model's disposables. Its onConfirm forwards each
     * confirmed user into onMuteConfirm.
     */
    private fun showConfirmationDialog(user: User) {
        plusAssign(confirmationFactory.create(user).apply {
            plusAssign(onConfirm.subscribeNoErrors(onMuteConfirm::onNext))
        })
    }

    private companion object {
        /**
         * For example, a username longer than 50 characters is ellipsized before it goes into a
         * toast.
         */
        private const val USERNAME_MAX_LENGTH = 50
    }
}
