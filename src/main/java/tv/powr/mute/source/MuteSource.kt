/*
 * Exposes the list of muted users fetched from the API, refetching whenever the session type emits
 * or after a successful mute or unmute. Each trigger is paired with the current session: anonymous
 * sessions emit AuthRequired on the error stream, authorized sessions fetch the list, and other
 * sessions get an empty list. Failed fetches emit Network on the error stream instead of a list.
 * One shared upstream serves all subscribers.
 */
package tv.powr.mute.source

import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import tv.powr.mute.User
import tv.powr.mute.api.MuteApiService
import tv.powr.mute.api.toUser

interface MuteSource {
    val error: Observable<Error>
    val mutedUsers: Observable<List<User>>
    fun mute(user: User): Single<NetworkResult<Unit>>
    fun unmute(user: User): Single<NetworkResult<Unit>>
    sealed class Error {
        object AuthRequired : Error()
        object Network : Error()
    }

    class Impl(
        private val apiService: MuteApiService,
        sessionTypeSource: SessionTypeSource
    ) : MuteSource {

        private val refreshMutedUsers: Subject<Unit> = PublishSubject.create<Unit>().toSerialized()
        override val error: Subject<MuteSource.Error> = PublishSubject.create<MuteSource.Error>().toSerialized()
        override val mutedUsers: Observable<List<User>>

        init {
            // Either a session change or a manual refresh starts a new fetch.
            val refreshUsersAfterUserMuting = Observable.merge(refreshMutedUsers, sessionTypeSource.sessionType)

            // withLatestFrom drops any refresh that arrives before sessionType has emitted.
            // switchMap abandons an in-flight fetch when a newer trigger arrives, and
            // replay(1).refCount gives late subscribers the last list while sharing one upstream.
            mutedUsers = refreshUsersAfterUserMuting
                .withLatestFrom(sessionTypeSource.sessionType, { _, session ->
                    session
                })
                .doOnNext { sendErrorOnAnonymousType(it) }
                .switchMap { fetchUsersOnAuthorized(it) }
                .replay(1).refCount()
        }

        private fun sendErrorOnAnonymousType(session: SessionTypeSource.SessionType) {
            if (session.isAnonymous())
                error.onNext(Error.AuthRequired)
        }

        private fun fetchUsersOnAuthorized(session: SessionTypeSource.SessionType): Observable<List<User>> {
            return if (session.isAuthorized()) fetchUsers().map { it.map { it.toUser() } }
            else Observable.just(emptyList())
        }

        /**
         * A NetworkResult.Error emits no list, so mutedUsers keeps showing the previous one.
         */
        private fun fetchUsers(): Observable<List<tv.powr.mute.api.User>> {
            return apiService.mutedUsers
                .doOnSuccess { result ->
                    if (result is NetworkResult.Error) error.onNext(Error.Network)
                }
                .flatMapObservable { result ->
                    if (result is NetworkResult.Success) Observable.just(result.data) else Observable.empty()
                }
        }

        /**
         * The list is refetched only when the call returns NetworkResult.Success.
         */
        override fun mute(user: User): Single<NetworkResult<Unit>> {
            return apiService.mute(user.id.value).doOnSuccess { refreshMutedListOnSuccess(it) }
        }

        override fun unmute(user: User): Single<NetworkResult<Unit>> {
            return apiService.unmute(user.id.value).doOnSuccess { refreshMutedListOnSuccess(it) }
        }

        private fun refreshMutedListOnSuccess(result: NetworkResult<Unit>) {
            // Failed results leave the list as it is and trigger no refetch.
            if(result !is NetworkResult.Success) return
            refreshMutedUsers.onNext(Unit)
        }
    }
}
