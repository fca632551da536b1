/*
 * Wraps each call to log the request first, then either the response or the thrown exception.
 */
package co.cytero.core.api

import okhttp3.Interceptor
import okhttp3.Response
import tv.powr.log.networklog.NetworkLog

class LogInterceptor(private val log: NetworkLog) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        log.logRequest(request)
        try {
            val response = chain.proceed(request)
            log.logResponse(response)
            return response
        } catch (exception: Exception) {
            log.logRequestError(request, exception)
            // Rethrowing keeps the failure visible to the caller, so logging does not swallow
            // errors.
            throw exception
        }
    }
}
