/*
 * Turns each user-info change from the session into an optional UserNames, giving None for
 * anonymous users.
 */
package co.cytero.core.data.profile

import co.cytero.core.data.entity.profile.UserNames
import co.cytero.videoapp.data.Session
import io.reactivex.Observable
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

interface UserNameSource {
    val userName: Observable<Optional<UserNames>>

    class Impl(oldSession: Session) : UserNameSource {
        // A missing first, last or display name becomes an empty string, so a non-anonymous user
        // always yields Some, even with no names set.
        override val userName: Observable<Optional<UserNames>> = oldSession.onUserInfoChanged().map { userInfo ->
            if (userInfo.isAnonymous) None else Some(
                UserNames(
                    userInfo.firstName ?: "",
                    userInfo.lastName ?: "",
                    userInfo.displayName ?: ""
                )
            )
        }
    }
}
