/*
 * Rewrites each outgoing request before passing it down the OkHttp chain. It appends the __site
 * and __source query parameters from the constructor values and sets a single app-version header.
 * The URL is rebuilt first, and then the request is rebuilt around it.
 */
package co.cytero.core.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor for adding custom parameters into API request
 * (site and source query parameters and the application version header)
 */
class CyteroApiRequestInterceptor(
        private val microsite: String,
        private val source: String,
        private val applicationVersion: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // addQueryParameter appends rather than replaces, so a URL that already has __site ends up
        // with both values.
        val url = request.url
            .newBuilder()
            .addQueryParameter(QUERY_PARAM_SITE, microsite)
            .addQueryParameter(QUERY_PARAM_SOURCE, source)
            .build()
        // Removing the header before adding it leaves only this version value on the request.
        return chain.proceed(request.newBuilder().url(url)
                .removeHeader(HEADER_APPLICATION_VERSION)
                .addHeader(HEADER_APPLICATION_VERSION, applicationVersion).build())
    }

    companion object {
        private const val QUERY_PARAM_SITE = "__site"
        private const val QUERY_PARAM_SOURCE = "__source"
        private const val HEADER_APPLICATION_VERSION = "app-version"
    }
}
