/*
 * Exposes the TV login-by-code flow as a thin pass-through to `AuthService`. Each call returns the
 * service's Observable directly, with no extra mapping, caching or threading, so the emitted
 * values and errors come from the service.
 */
package co.cytero.tvapp.domain.auth

import co.cytero.core.api.model.User
import co.cytero.core.data.auth.AuthService
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Observable

interface AuthInteractorTv {

    val state: Observable<AuthService.AuthState>

    fun checkLoginCodeEntered(): Observable<NetworkResult<User>>

    fun logout(): Observable<NetworkResult<Unit>>

    fun generateLoginCode(): Observable<NetworkResult<String>>

    class Impl(private val authService: AuthService) : AuthInteractorTv {

        // Read once at construction, so this holds whatever stream `authService.state` returned at
        // that moment.
        override val state: Observable<AuthService.AuthState> = authService.state

        override fun checkLoginCodeEntered(): Observable<NetworkResult<User>> = authService.checkLoginCodeEntered()

        // Delegates to the code-based logout on the service, not a general logout.
        override fun logout(): Observable<NetworkResult<Unit>> = authService.logoutByCode()

        override fun generateLoginCode(): Observable<NetworkResult<String>> = authService.generateLoginCode()
    }
}
