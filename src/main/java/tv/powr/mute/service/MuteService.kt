package tv.powr.mute.service

import io.reactivex.Observable
import tv.powr.mute.User

/**
 * Mutes and unmutes chat users for the signed-in user.
 */
interface MuteService {

    fun mute(user: User): Observable<Result>

    fun unmute(user: User): Observable<Result>
}
