/*
 * Wraps the authentication endpoints (email login, signup, anonymous login, logout and a device
 * login-code flow) and turns each response into a NetworkResult through
 * CommonPipelines.resultPipe. Login, signup and anonymous login share wrapLoginResponse, which
 * decides success from fields in the response body. Login and signup also pass handleError, which
 * tries to read a JSON ErrorResponse out of an HTTP error body using the injected Gson. The
 * code-flow methods take the microsite and device id from the caller instead of from a provider.
 */
package co.cytero.core.data.network.service

import co.cytero.common.data.ErrorResponse
import co.cytero.core.api.model.User
import co.cytero.core.api.model.request.AnonymousLoginRequest
import co.cytero.core.api.model.request.SignupRequest
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkException
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.AuthApi
import co.cytero.core.data.network.entity.request.LoginRequest
import co.cytero.core.data.network.entity.response.LoginResponse
import com.google.gson.Gson
import io.reactivex.Observable
import retrofit2.HttpException

interface AuthApiService {

    fun login(email: String, password: String): Observable<NetworkResult<User>>

    fun signUp(email: String, password: String): Observable<NetworkResult<User>>

    fun anonymousLogin(anonymousId: String): Observable<NetworkResult<User>>

    fun logout(): Observable<NetworkResult<Unit>>

    fun getLoginCode(microsite: String, deviceId: String): Observable<NetworkResult<String>>

    fun checkLoginCodeEntered(
        microsite: String,
        deviceId: String
    ): Observable<NetworkResult<User>>

    fun logoutByCode(microsite: String, deviceId: String): Observable<NetworkResult<Unit>>

    class Impl(
        private val api: AuthApi,
        private val pipelines: CommonPipelines,
        private val gson: Gson
    ) : AuthApiService {

        override fun login(email: String, password: String): Observable<NetworkResult<User>> {
            return pipelines.resultPipe(
                api.login(LoginRequest(email, password)),
                mapper = ::wrapLoginResponse,
                errorHandler = ::handleError
            )
        }

        override fun signUp(
            email: String,
            password: String
        ): Observable<NetworkResult<User>> {
            return pipelines.resultPipe(
                api.signUp(SignupRequest(email, password)),
                mapper = ::wrapLoginResponse,
                errorHandler = ::handleError
            )
        }

        // Unlike login and signUp, this call passes no errorHandler, so HTTP error bodies here are
        // not parsed by handleError.
        override fun anonymousLogin(anonymousId: String): Observable<NetworkResult<User>> {
            return pipelines.resultPipe(
                api.anonymousLogin(AnonymousLoginRequest(anonymousId = anonymousId)),
                mapper = ::wrapLoginResponse
            )
        }

        override fun logout(): Observable<NetworkResult<Unit>> {
            return pipelines.resultPipe(
                api.logout(),
                mapper = { NetworkResult.Success(Unit) }
            )
        }

        override fun getLoginCode(
            microsite: String,
            deviceId: String
        ): Observable<NetworkResult<String>> {
            // The third argument is a fixed platform string, and the mapper keeps only the code
            // field of the response.
            return pipelines.resultPipe(
                api.getLoginCode(microsite, deviceId, "android_tv"),
                mapper = { NetworkResult.Success(it.code) }
            )
        }

        override fun checkLoginCodeEntered(
            microsite: String,
            deviceId: String
        ): Observable<NetworkResult<User>> {
            // The response maps straight to Success(it.user), without the isSuccess check that
            // wrapLoginResponse applies.
            return pipelines.resultPipe(
                api.checkLoginCodeEntered(microsite, deviceId),
                mapper = { NetworkResult.Success(it.user) }
            )
        }

        override fun logoutByCode(
            microsite: String,
            deviceId: String,
        ): Observable<NetworkResult<Unit>> =
            pipelines.resultPipe(
                api.logoutByCode(microsite, deviceId),
                mapper = { NetworkResult.Success(Unit) }
            )

        // Success requires both isSuccess and a non-null user. For example, a response with
        // isSuccess true but user null still yields an Error carrying the response's message and
        // code.
        private fun wrapLoginResponse(response: LoginResponse): NetworkResult<User> {
            return if (response.isSuccess && response.user != null) {
                NetworkResult.Success(response.user)
            } else {
                NetworkResult.Error(
                    NetworkException.Business.Other(
                        message = response.message,
                        code = response.code
                    )
                )
            }
        }

        // Returns null for anything that is not an HttpException, for a missing error body, and
        // when Gson throws while parsing. Otherwise it returns a Business.Other holding the
        // server's message but no code.
        private fun handleError(it: Throwable): Throwable? {
            val exception = it as? HttpException ?: return null
            val errorBody = exception.response()?.errorBody()
            // ResponseBody.string() consumes the body, so it can be read only once here.
            val errorMessage = errorBody?.string() ?: return null
            return try {
                val errorResponse = gson.fromJson(errorMessage, ErrorResponse::class.java)
                NetworkException.Business.Other(errorResponse.message)
            } catch (e: Exception) {
                null
            }
        }
    }
}
