/*
 * Keeps the signed-in user and the session type as observable state, and mirrors every change into
 * the old Session and into SessionStorage. saveAuthorization and clearSession first push new
 * values to the subjects, then persist the session type. New subscribers get the latest value at
 * once. At start the user is None while the session type is read from storage, so the two can
 * disagree until saveAuthorization runs.
 */
package co.cytero.core.data.auth

import co.cytero.core.api.model.User
import co.cytero.videoapp.data.Session
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

interface SessionManager : SessionTypeSource {
    fun saveAuthorization(
            type: SessionTypeSource.SessionType,
            user: User
    )

    fun clearSession()

    val user: Observable<Optional<User>>

    class Impl(
        private val oldSession: Session,
        private val sessionStorage: SessionStorage
    ) : SessionManager {

        override val user: BehaviorSubject<Optional<User>> = BehaviorSubject.createDefault(None)

        override val sessionType: BehaviorSubject<SessionTypeSource.SessionType> =
            BehaviorSubject.createDefault(sessionStorage.getSessionType())

        override fun saveAuthorization(
                type: SessionTypeSource.SessionType,
                user: User
        ) {
            oldSession.setUserInfo(user)
            this.user.onNext(Some(user))

            // Only email logins pass credentials to the old Session here.
            // SessionStorage.saveSessionType writes them again for the same case.
            if (type is SessionTypeSource.SessionType.AuthorizedByEmail) {
                oldSession.saveAuthorization(type.email, type.psw)
            }
            sessionType.onNext(type)
            sessionStorage.saveSessionType(type)
        }

        override fun clearSession() {
            oldSession.clearSession()
            user.onNext(None)
            sessionType.onNext(SessionTypeSource.SessionType.Anonymous(isActive = true))
            sessionStorage.saveSessionType(SessionTypeSource.SessionType.Anonymous(isActive = true))
        }
    }
}
