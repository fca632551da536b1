/*
 * Declares a source of the current session type as an observable, and the sealed set of session
 * kinds it emits. Each kind carries an isActive flag. Two helpers group the kinds into authorized
 * and anonymous.
 */
package co.cytero.core.data.auth

import io.reactivex.Observable

interface SessionTypeSource {
    val sessionType: Observable<SessionType>

    sealed class SessionType {
        abstract val isActive: Boolean

        // undefined state
        object Unknown : SessionType() {
            override val isActive: Boolean = false
        }

        data class AuthorizedByEmail(val email: String, val psw: String, override val isActive: Boolean) : SessionType()
        data class AuthorizedByCode(override val isActive: Boolean) : SessionType()
        data class Anonymous(override val isActive: Boolean) : SessionType()

        // Unknown counts as neither authorized nor anonymous, so both this check and isAnonymous
        // return false for it.
        fun isAuthorized(): Boolean {
            return when (this) {
                is AuthorizedByEmail -> true
                is AuthorizedByCode -> true
                else -> false
            }
        }

        fun isAnonymous(): Boolean {
            return when (this) {
                is Anonymous -> true
                else -> false
            }
        }
    }
}
