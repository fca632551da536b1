/*
 * Turns OkHttp requests, request failures and responses into structured log calls. Each method
 * gathers size, path and URL fields under the dotted keys in Field, adds a tag from Tags, and asks
 * the injected NetworkLogMessageFormatter for the readable text. The "tag" and "message" keys are
 * the ones LogcatLogger reads for its tag and body. The other fields travel as extra data.
 * Responses add status, timing and size, and raise the priority to WARN for codes of 400 and
 * above.
 */
package tv.powr.log.networklog

import okhttp3.Request
import okhttp3.Response
import tv.powr.logger.Log

interface NetworkLog {

    fun logRequest(request: Request)

    fun logRequestError(request: Request, error: Throwable)

    fun logResponse(response: Response)

    class Impl(private val messageFormatter: NetworkLogMessageFormatter) : NetworkLog {

        override fun logRequest(request: Request) {
            // Request entries are logged at INFO for every request.
            Log.log(
                android.util.Log.INFO,
                Field.requestLength to request.contentLength(),
                Field.requestPath to path(request),
                Field.requestUrl to stringUrl(request),
                "tag" to Tags.REQUEST,
                "message" to messageFormatter.formatRequestMessage(request)
            )
        }

        override fun logRequestError(request: Request, error: Throwable) {
            Log.log(
                android.util.Log.INFO,
                Field.requestLength to request.contentLength(),
                Field.requestPath to path(request),
                Field.requestUrl to stringUrl(request),
                "tag" to Tags.REQUEST_ERROR,
                "message" to messageFormatter.formatRequestErrorMessage(request, error)
            )
        }

        override fun logResponse(response: Response) {
            val code = response.code
            // For example, 404 and 500 log at WARN, while 200 and 302 log at INFO.
            val priority = if (code >= 400) android.util.Log.WARN else android.util.Log.INFO

            // listOfNotNull drops the trailing null, so the body-content field is present only for
            // a 400 response.
            val fields = listOfNotNull<Pair<String, Any?>>(
                Field.requestLength to response.request.contentLength(),
                Field.requestPath to path(response.request),
                Field.requestUrl to stringUrl(response.request),
                Field.responseCode to code,
                Field.responseDuration to response.receivedResponseAtMillis - response.sentRequestAtMillis,
                Field.responseLength to response.contentLength(),
                "tag" to Tags.RESPONSE,
                "message" to messageFormatter.formatResponseMessage(response),
                when (code) {
                    // stringBody decodes a clone of the buffered source, so this read does not
                    // consume the response body.
                    400 -> Field.responseContent to response.stringBody()
                    else -> null
                }
            )
            // The list is spread back into varargs, matching the pair-by-pair form used in the
            // other two methods.
            Log.log(priority, *fields.toTypedArray())
        }

        // encodedPath keeps percent-escapes, e.g. "/a%20b", and leaves out the query string.
        private fun path(request: Request): String = request.url.encodedPath

        private fun stringUrl(request: Request): String = request.url.toString()
    }

    object Field {
        const val requestUrl = "http.request.url"
        const val requestPath = "http.request.path"
        const val requestLength = "http.request.body.bytes"
        const val responseCode = "http.response.status_code"
        const val responseDuration = "http.response.duration"
        const val responseLength = "http.response.body.bytes"
        const val responseContent = "http.response.body.content"
    }

    object Tags {
        const val REQUEST = "http-request"
        const val REQUEST_ERROR = "http-request-error"
        const val RESPONSE = "http-response"
    }
}
