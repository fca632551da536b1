/*
 * Tracks the user's authentication state and keeps a session alive by calling the server auth
 * endpoints and recording their outcome through SessionManager. Impl derives the public state
 * stream from the session manager's session type. Whenever that state becomes Unknown, Impl
 * replays the last session automatically: by email credentials, by the login-code check, or by an
 * anonymous login. Successful logins save the session, and successful logouts clear it and then
 * log in anonymously at once. Failures that survive the restore fallback show up as the Error
 * state, which restoreState can turn back into Unknown to try again.
 */
package co.cytero.core.data.auth

import co.cytero.core.analytics.AuthAnalytics
import co.cytero.core.api.model.User
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.SessionTypeSource.SessionType
import co.cytero.core.data.network.NetworkException
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.service.AuthApiService
import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.subscribeNoEvents

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

import kotlin.NoWhenBranchMatchedException

interface AuthService {
    val state: Observable<AuthState>

    fun login(email: String, psw: String): Observable<NetworkResult<User>>

    fun signUp(email: String, psw: String): Observable<NetworkResult<User>>

    fun anonymousLogin(): Observable<NetworkResult<User>>

    fun checkLoginCodeEntered(): Observable<NetworkResult<User>>

    fun generateLoginCode(): Observable<NetworkResult<String>>

    fun logout(): Observable<NetworkResult<Unit>>

    fun logoutByCode(): Observable<NetworkResult<Unit>>

    fun restoreState()

    class Impl(
        private val sessionManager: SessionManager,
        private val disposable: GlobalDisposable,
        private val apiService: AuthApiService,
        private val authAnalytics: AuthAnalytics,
        private val anonymousUserIdProvider: AnonymousUserIdProvider,
        private val micrositeProvider: MicrositeProvider,
        private val deviceIdProvider: DeviceIdProvider,
        private val isAuthEnabled: Boolean
    ) : AuthService {

        // Starts as Unknown, the value that makes init attempt a restore; as a BehaviorSubject it
        // hands each new subscriber the current state at once.
        override val state = BehaviorSubject.createDefault<AuthState>(AuthState.Unknown)

        init {
            // Only Unknown and active session types reach state, and repeated equal types are
            // collapsed, so an inactive session never changes the published state.
            disposable += sessionManager.sessionType
                .filter { it == SessionType.Unknown || it.isActive }
                .distinctUntilChanged()
                .map {
                    // Email and code sessions both map to Authorized, so callers cannot tell them
                    // apart from state alone.
                    when (it) {
                        SessionType.Unknown -> AuthState.Unknown
                        is SessionType.Anonymous -> AuthState.Anonymous
                        is SessionType.AuthorizedByEmail, is SessionType.AuthorizedByCode -> AuthState.Authorized
                    }
                }
                .subscribeNoErrors(state)

            // Each state emission is paired with the latest session type, and withLatestFrom drops
            // emissions made before sessionType has produced a value. An Unknown state starts a
            // restore for that type, and switchMap disposes a restore still running once any newer
            // state arrives; an Authorized emission in the middle of a restore cancels it.
            disposable += state.withLatestFrom(sessionManager.sessionType, BiFunction { t1, t2 -> t1 to t2 })
                .switchMap { (authState, type) ->
                    if (authState == AuthState.Unknown) {
                        restoreSession(type)
                    } else {
                        Observable.empty()
                    }
                }
                .subscribeNoEvents()
        }

        // The credentials are written to the session only on Success, which lets restoreSession
        // log in again with the same email and password later; an error leaves the existing
        // session untouched.
        override fun login(email: String, psw: String): Observable<NetworkResult<User>> {
            return apiService.login(email, psw)
                .handleSuccessAuthorization(email, psw) { authAnalytics.trackLogin(it.id) }
        }

        override fun signUp(email: String, psw: String): Observable<NetworkResult<User>> {
            return apiService.signUp(email, psw)
                .handleSuccessAuthorization(email, psw) { authAnalytics.trackSignUp(it.id) }
        }

        // Unlike the email and code logins, a failed anonymous login clears the stored session.
        override fun anonymousLogin(): Observable<NetworkResult<User>> {
            return apiService.anonymousLogin(anonymousUserIdProvider.getAnonymousUserId())
                .doOnNext {
                    if (it is NetworkResult.Success) {
                        sessionManager.saveAuthorization(SessionType.Anonymous(true), it.data)
                        authAnalytics.trackLogin(it.data.id)
                    } else if (it is NetworkResult.Error) {
                        handleLogout()
                    }
                }
        }

        // Checks by microsite and device ID whether the code was entered; a Success is stored as a
        // code session.
        override fun checkLoginCodeEntered(): Observable<NetworkResult<User>> {
            return apiService.checkLoginCodeEntered(micrositeProvider.microsite, deviceIdProvider.deviceId)
                .handleSuccessAuthorization()
        }

        // Only fetches a code; no session is saved until checkLoginCodeEntered succeeds.
        override fun generateLoginCode(): Observable<NetworkResult<String>> {
            return apiService.getLoginCode(micrositeProvider.microsite, deviceIdProvider.deviceId)
        }

        override fun logout(): Observable<NetworkResult<Unit>> {
            return apiService.logout().handleSuccessLogout()
        }

        override fun logoutByCode(): Observable<NetworkResult<Unit>> {
            return apiService.logoutByCode(micrositeProvider.microsite, deviceIdProvider.deviceId)
                .handleSuccessLogout()
        }

        // A state other than Authorized or Anonymous, Error included, is reset to Unknown, which
        // makes the init pipeline run restoreSession again. A settled state is re-emitted so
        // subscribers receive it again without starting a restore.
        override fun restoreState() {
            val currentState = state.value
            if (currentState == AuthState.Authorized || currentState == AuthState.Anonymous) {
                state.onNext(currentState)
            } else {
                state.onNext(AuthState.Unknown)
            }
        }

        private fun handleLogout() {
            sessionManager.clearSession()
        }

        private fun restoreSession(lastSessionType: SessionType): Observable<Unit> {
            // With auth disabled every restore is anonymous, whatever the stored type; a stored
            // AuthorizedByEmail session still ends in anonymousLogin.
            val autoLogin: Observable<NetworkResult<User>> = if (isAuthEnabled) when (lastSessionType) {
                SessionType.Unknown, is SessionType.Anonymous -> anonymousLogin()
                is SessionType.AuthorizedByEmail -> login(lastSessionType.email, lastSessionType.psw)
                is SessionType.AuthorizedByCode -> checkLoginCodeEntered()
            } else {
                anonymousLogin()
            }
            return autoLogin
                .doOnNext {
                    if (it is NetworkResult.Success) {
                        authAnalytics.trackUserSessionAutomaticallyRestored()
                    }
                }
                // A business error from the server falls back to an anonymous session
                .switchMap {
                    if (it is NetworkResult.Error && it.exception is NetworkException.Business) {
                        // anonymousLogin clears the session itself on error, so a failed fallback
                        // leaves no stored session.
                        anonymousLogin()
                    } else {
                        Observable.just(it)
                    }
                }
                .doOnNext {
                    // Errors that were not business errors, or that came from the fallback, move
                    // state to Error, and no further restore runs until restoreState resets it.
                    if (it is NetworkResult.Error) {
                        state.onNext(AuthState.Error)
                    }
                }
                .events()
        }

        // The session keeps the raw password so restoreSession can authenticate with it again; the
        // analytics callback runs only after the session is saved.
        private fun Observable<NetworkResult<User>>.handleSuccessAuthorization(
            email: String,
            psw: String,
            trackAnalytics: (User) -> Unit
        ): Observable<NetworkResult<User>> {
            return doOnNext {
                if (it is NetworkResult.Success) {
                    val result = SessionType.AuthorizedByEmail(email, psw, true)
                    sessionManager.saveAuthorization(result, it.data)
                    trackAnalytics(it.data)
                }
            }
        }

        // Code logins carry no credentials and trigger no analytics event here.
        private fun Observable<NetworkResult<User>>.handleSuccessAuthorization(): Observable<NetworkResult<User>> {
            return doOnNext {
                if (it is NetworkResult.Success) {
                    val result = SessionType.AuthorizedByCode(true)
                    sessionManager.saveAuthorization(result, it.data)
                }
            }
        }

        // A logout counts as successful only if the follow-up anonymous login succeeds. A server
        // logout Success followed by an anonymous Error hands that Error to the caller even though
        // the session is already cleared. A failed server logout passes through with the session
        // kept.
        private fun Observable<NetworkResult<Unit>>.handleSuccessLogout(): Observable<NetworkResult<Unit>> {
            return switchMap {
                if (it is NetworkResult.Success) {
                    authAnalytics.trackLogout()
                    handleLogout()
                    anonymousLogin().map { anonymousAuth ->
                        if (anonymousAuth is NetworkResult.Success) {
                            NetworkResult.Success(Unit)
                        } else if (anonymousAuth is NetworkResult.Error) {
                            // The same Error object is returned with a new type parameter instead
                            // of being rebuilt, so the original exception reaches the caller.
                            @Suppress("UNCHECKED_CAST")
                            anonymousAuth as NetworkResult<Unit>
                        } else {
                            // NetworkResult is handled only as Success or Error; any other subtype
                            // throws inside the stream.
                            throw NoWhenBranchMatchedException()
                        }
                    }
                } else if (it is NetworkResult.Error) {
                    Observable.just(it)
                } else {
                    throw NoWhenBranchMatchedException()
                }
            }
        }
    }

    /**
     * Only restoreSession sets Error, and Unknown is both the start value and the trigger for an
     * automatic restore.
     */
    enum class AuthState {
        Anonymous,
        Authorized,
        Unknown,
        Error
    }
}
