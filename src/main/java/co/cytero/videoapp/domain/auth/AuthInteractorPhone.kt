/*
 * Declares login, sign-up, logout and an auth state stream, with an implementation that forwards
 * each one unchanged to AuthService.
 */
package co.cytero.videoapp.domain.auth

import co.cytero.core.api.model.User
import co.cytero.core.data.auth.AuthService
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Observable
import kotlin.Unit

interface AuthInteractorPhone {

    val state: Observable<AuthService.AuthState>

    fun login(email: String, psw: String): Observable<NetworkResult<User>>

    fun signUp(email: String, psw: String): Observable<NetworkResult<User>>

    fun logout(): Observable<NetworkResult<Unit>>

    class Impl(private val authService: AuthService) : AuthInteractorPhone {

        // The stream is read from authService once, when Impl is constructed, and the same
        // Observable is returned on every access.
        override val state: Observable<AuthService.AuthState> = authService.state

        override fun login(email: String, psw: String): Observable<NetworkResult<User>> =
            authService.login(email, psw)

        override fun signUp(email: String, psw: String): Observable<NetworkResult<User>> =
            authService.signUp(email, psw)

        override fun logout(): Observable<NetworkResult<Unit>> = authService.logout()
    }
}
