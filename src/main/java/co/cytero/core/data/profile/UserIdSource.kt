/*
 * Maps each user-info change from the session to an optional user id, giving None for anonymous
 * users.
 */
package co.cytero.core.data.profile

import co.cytero.videoapp.data.Session
import io.reactivex.Observable
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.toOptional

interface UserIdSource {
    val id: Observable<Optional<String>>

    class Impl(oldSession: Session) : UserIdSource {
        override val id: Observable<Optional<String>> =
            oldSession.onUserInfoChanged().map {
                if (it.isAnonymous) None else it.id.toOptional()
            }
    }
}
