/*
 * Declares the Retrofit endpoints for signing in and out, either with credentials or through the
 * device login code. Login, sign-up and anonymous log-in all reply with a LoginResponse that the
 * caller must check.
 */
package co.cytero.core.data.network.api

import co.cytero.core.api.model.request.AnonymousLoginRequest
import co.cytero.core.api.model.request.SignupRequest
import co.cytero.core.data.network.entity.request.LoginRequest
import co.cytero.core.data.network.entity.response.LoginCodeEnteredResponse
import co.cytero.core.data.network.entity.response.LoginCodeResponse
import co.cytero.core.data.network.entity.response.LoginResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Sessions are cookie based: log-in, sign-up, anonymous log-in and the TV code check start one,
 * logout ends it.
 */
interface AuthApi {

    @POST("/v2/auth/login")
    fun login(@Body request: LoginRequest): Observable<LoginResponse>

    @POST("/v2/auth/signup")
    fun signUp(@Body request: SignupRequest): Observable<LoginResponse>

    /**
     * Gets a LoginResponse like a regular login, from an AnonymousLoginRequest instead of
     * credentials.
     */
    @POST("/v2/auth/anonymous")
    fun anonymousLogin(@Body request: AnonymousLoginRequest): Observable<LoginResponse>

    @POST("/v2/auth/logout")
    fun logout(): Observable<Unit>

    /**
     * First step of the code flow: fetches the code for this device and device type.
     * checkLoginCodeEntered then asks whether the code was entered, and logoutByCode removes the
     * device login.
     */
    @GET("/v2/sites/{microsite}/devices/{deviceId}/login-code")
    fun getLoginCode(
        @Path("microsite") microsite: String,
        @Path("deviceId") deviceId: String,
        @Query("deviceType") deviceType: String
    ): Observable<LoginCodeResponse>

    @GET("/v2/sites/{microsite}/devices/{deviceId}/login")
    fun checkLoginCodeEntered(
        @Path("microsite") microsite: String,
        @Path("deviceId") deviceId: String
    ): Observable<LoginCodeEnteredResponse>

    @DELETE("/v2/sites/{microsite}/devices/{deviceId}/login")
    fun logoutByCode(
        @Path("microsite") microsite: String,
        @Path("deviceId") deviceId: String
    ): Observable<Unit>
}
