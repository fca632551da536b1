/*
 * Persists the kind of active session as one string tag in a private shared-preferences file,
 * while email credentials live in the old Session. saveSessionType writes the tag, plus the email
 * and password for email sessions. getSessionType maps the tag back to a type and rebuilds email
 * sessions from the stored credentials. Every restored type has isActive false. When no known tag
 * is found, the type is derived from the old Session's credentials and its anonymity flag.
 */
package co.cytero.core.data.auth

import android.content.Context
import co.cytero.videoapp.data.DPStorage
import co.cytero.videoapp.data.Session

interface SessionStorage {
    fun getSessionType(): SessionTypeSource.SessionType
    fun saveSessionType(type: SessionTypeSource.SessionType)

    class Impl(
        private val oldSession: Session,
        context: Context
    ) : SessionStorage {
        private object Keys {
            const val prefName = "SessionStorage"
            const val keyType = "session_type"
            const val typeAnonymous = "session_type_anonymous"
            const val typeAuthorizedByCode = "session_type_authorized_by_code"
            const val typeAuthorizedByEmail = "session_type_authorized_by_email"
        }

        private val storage = DPStorage(context.getSharedPreferences(Keys.prefName, Context.MODE_PRIVATE))

        override fun saveSessionType(type: SessionTypeSource.SessionType) {
            when (type) {
                is SessionTypeSource.SessionType.Anonymous -> storage.putString(Keys.keyType, Keys.typeAnonymous)
                is SessionTypeSource.SessionType.AuthorizedByCode -> storage.putString(
                    Keys.keyType,
                    Keys.typeAuthorizedByCode
                )
                is SessionTypeSource.SessionType.AuthorizedByEmail -> {
                    oldSession.saveNewEmail(type.email)
                    oldSession.saveNewPassword(type.psw)
                    storage.putString(Keys.keyType, Keys.typeAuthorizedByEmail)
                }
                // Unknown writes nothing, so whatever tag was stored before stays and is read back
                // on the next getSessionType.
                SessionTypeSource.SessionType.Unknown -> {
                    // do nothing
                }
            }
        }

        override fun getSessionType(): SessionTypeSource.SessionType {
            // Any value other than the three tags goes to the else branch, including whatever
            // storage returns for an absent key.
            return when (storage.getString(Keys.keyType)) {
                Keys.typeAuthorizedByEmail -> {
                    val email = oldSession.getEmail()
                    val password = oldSession.getPassword()
                    // If the tag says email but either credential is missing, Unknown is returned.
                    // The code or anonymous checks further down are not tried in that case.
                    if (email != null && password != null) {
                        SessionTypeSource.SessionType.AuthorizedByEmail(email, password, isActive = false)
                    } else {
                        SessionTypeSource.SessionType.Unknown
                    }
                }
                Keys.typeAnonymous -> SessionTypeSource.SessionType.Anonymous(isActive = false)
                Keys.typeAuthorizedByCode -> SessionTypeSource.SessionType.AuthorizedByCode(isActive = false)
                else -> {
                    // no stored type: derive it from the old session
                    val email = oldSession.getEmail()
                    val password = oldSession.getPassword()
                    // Order matters here: stored credentials win over the anonymity flag. For
                    // example, an email and a password together with isAnonymous false give
                    // AuthorizedByEmail, not AuthorizedByCode. With no credentials and isAnonymous
                    // true, the result is Unknown rather than Anonymous.
                    when {
                        email != null && password != null -> SessionTypeSource.SessionType.AuthorizedByEmail(
                            email,
                            password,
                            isActive = false
                        )
                        oldSession.isAnonymous.not() -> SessionTypeSource.SessionType.AuthorizedByCode(isActive = false)
                        else -> SessionTypeSource.SessionType.Unknown
                    }
                }
            }
        }
    }
}
