/*
 * An OkHttp interceptor that sets the appsflyer-id header on each outgoing request to the id given
 * at construction, then passes the request down the chain.
 */
package co.cytero.core.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 *
 * Interceptor for adding header with AppsFlyer ID
 *
 */
class AppsFlyerHeaderRequestInterceptor(
        private val appsFlyerUid: String
) : Interceptor {

    /**
     * AppsFlyer ID header name
     */
    private val APPS_FLYER_ID_HEADER = "appsflyer-id"


    /**
     * Removing the header before adding it means exactly one appsflyer-id value is sent, even if
     * the request already had one.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(chain
                    .request()
                    .newBuilder()
                    .url(chain.request().url)
                    .removeHeader(APPS_FLYER_ID_HEADER)
                    .addHeader(APPS_FLYER_ID_HEADER, appsFlyerUid)
                    .build())
}
