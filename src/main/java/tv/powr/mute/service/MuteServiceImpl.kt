/*
 * Mute and unmute requests pass through two gates before the network call: whether the session is
 * authorized, then whether the user is already muted or has a request in flight. The progress
 * source is the shared state. It holds a user from subscription until the call succeeds, fails or
 * is disposed, so a repeated request meanwhile sees that user as muted.
 */
package tv.powr.mute.service

import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.network.NetworkResult
import co.cytero.extenstions.rx2.takeFirst
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import tv.powr.mute.User
import tv.powr.mute.source.MuteProgressSource
import tv.powr.mute.source.MuteSource

class MuteServiceImpl(
    private val muteSource: MuteSource,
    private val progressSource: MuteProgressSource,
    private val sessionTypeSource: SessionTypeSource
) : MuteService {

    /**
     * An unauthorized session yields AuthRequired without reading mute state or calling the mute
     * source.
     */
    override fun mute(user: User): Observable<Result> = isAuthorized()
        .flatMap { if (it) startMute(user) else Observable.just(Result.Error.AuthRequired) }

    override fun unmute(user: User): Observable<Result> = isAuthorized()
        .flatMap { if (it) startUnmute(user) else Observable.just(Result.Error.AuthRequired) }

    private fun isAuthorized(): Observable<Boolean> = sessionTypeSource.sessionType
        .map { it.isAuthorized() }
        .takeFirst()

    private fun startMute(user: User): Observable<Result> = isAlreadyMuted(user)
        .flatMapSingle { alreadyMuted ->
            if (!alreadyMuted) {
                muteSource.mute(user)
                    .map { handleResult(it, user) }
                    .trackProcessing(user)
            } else {
                Single.just(Result.Error.AlreadyDone(user) as Result)
            }
        }

    /**
     * A user found in neither set gets AlreadyDone with no network call, while a user whose mute
     * is still pending counts as muted and is unmuted.
     */
    private fun startUnmute(user: User): Observable<Result> = isAlreadyMuted(user)
        .flatMapSingle { alreadyMuted ->
            if (alreadyMuted) {
                muteSource.unmute(user)
                    .map { handleResult(it, user) }
                    .trackProcessing(user)
            } else {
                Single.just(Result.Error.AlreadyDone(user) as Result)
            }
        }

    // A user whose request is still being processed counts as already muted.
    private fun isAlreadyMuted(user: User) = Observable
        .combineLatest(muteSource.mutedUsers, progressSource.usersUnderProgress, BiFunction { muted, underProgress ->
            muted.contains(user) || underProgress.contains(user)
        })
        .take(1)

    /**
     * Any network error becomes Network, so its cause is not passed on.
     */
    private fun handleResult(result: NetworkResult<Unit>, user: User) = when(result) {
        is NetworkResult.Success -> Result.Success(user)
        is NetworkResult.Error -> Result.Error.Network(user)
    }

    /**
     * Removing the user on dispose as well keeps a cancelled request from leaving that user marked
     * in progress.
     */
    private fun Single<Result>.trackProcessing(user: User): Single<Result> = this
        .doOnSubscribe { progressSource.put(user) }
        .doOnSuccess { progressSource.remove(user) }
        .doOnError { progressSource.remove(user) }
        .doOnDispose { progressSource.remove(user) }
}
