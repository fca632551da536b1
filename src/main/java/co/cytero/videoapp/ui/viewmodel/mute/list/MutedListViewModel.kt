/*
 * Turns the muted-user and unmute-progress streams of the mute sources into calls on the view,
 * plus error and empty events. observeUsers drives both the loading indicator and the row list,
 * and it caches the rows in usersViewData before they reach the view. Every subscription made in
 * init is handed to plusAssign from the delegated base view model.
 */
package co.cytero.videoapp.ui.viewmodel.mute.list

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.StringResources
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.takeFirst
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.mute.user.MuteFactory
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.mute.User
import tv.powr.mute.source.MuteProgressSource
import tv.powr.mute.source.MuteSource

class MutedListViewModel(
    private val view: MutedList.View,
    private val muteFactory: MuteFactory,
    private val muteSource: MuteSource,
    private val muteProgressSource: MuteProgressSource,
    private val stringResources: StringResources,
    private val schedulers: SchedulersSet
) : MutedList.ViewModel, ViewModel by BaseViewModel() {

    /**
     * As a PublishSubject this keeps no value, so an error reported before the view subscribes is
     * not delivered to it.
     */
    override val error = PublishSubject.create<Unit>()

    override val empty = PublishSubject.create<Unit>()

    /**
     * Holds the latest mapped row list, and as a BehaviorSubject it hands that list to any later
     * subscriber.
     */
    private val usersViewData = BehaviorSubject.create<List<MuteViewData>>()

    init {
        observeUsers()
        observeUnmute()
        observeEmpty()
        observeError()
    }

    private fun observeUsers() {
        // Loading is shown until the first list of muted users arrives
        muteSource
            .mutedUsers
            .takeFirst()
            .map { false }
            .startWith(true)
            .distinctUntilChanged()
            .observeOn(schedulers.main)
            .subscribeNoErrors(view::setProgressVisibility)
            .let(::plusAssign)

        // combineLatest waits until both sources have emitted once, then rebuilds the whole list
        // whenever either emits, so a user entering or leaving the progress set refreshes its row.
        Observable
            .combineLatest(
                muteProgressSource.usersUnderProgress, muteSource.mutedUsers,
                BiFunction<Set<User>, List<User>, List<MuteViewData>>(::mapUsersToViewData)
            )
            .observeOn(schedulers.main)
            .subscribeNoErrors(usersViewData::onNext)
            .let(::plusAssign)

        usersViewData
            .observeOn(schedulers.main)
            .subscribeNoErrors(view::setUsers)
            .let(::plusAssign)
    }

    /**
     * A user is marked as unmuting when it is in the progress set; e.g. progress {A} with users
     * [A, B] gives A unmuting and B not. The hint strings are passed as lambdas that fill in the
     * username.
     */
    private fun mapUsersToViewData(processingUsers: Set<User>, users: List<User>): List<MuteViewData> {
        return users.map { user ->
            val isUnmuting = processingUsers.contains(user)
            user.toViewData(
                isUnmuting,
                { stringResources.getString(R.string.unmuting_hint, user.username) },
                { stringResources.getString(R.string.unmute_hint, user.username) }
            )
        }
    }

    private fun observeUnmute() {
        plusAssign(muteFactory.createUnmute(view.createUnmuteView()))
    }

    private fun observeError() {
        muteSource.error.events()
            .subscribeNoErrors(error::onNext)
            .let(::plusAssign)
    }

    private fun observeEmpty() {
        // Fires empty for every emitted list with no users, including repeated empty lists, while
        // non-empty lists emit nothing.
        muteSource.mutedUsers
            .map { it.isEmpty() }
            .subscribeNoErrors {
                if (it)
                    empty.onNext(Unit)
            }.let(::plusAssign)
    }
}
