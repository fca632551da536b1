/*
 * Builds the readable text for network log entries. Each message starts with a sign from Signs,
 * then the method or status and the encoded path. The LogLevel given at construction decides
 * whether headers, or headers and body, are appended on following lines. Bodies come from the
 * stringBody helpers, which replace multipart and non-JSON bodies with placeholders.
 */
package tv.powr.log.networklog

import okhttp3.Request
import okhttp3.Response

interface NetworkLogMessageFormatter {

    fun formatRequestMessage(request: Request): String
    fun formatRequestErrorMessage(request: Request, error: Throwable): String
    fun formatResponseMessage(response: Response): String

    class Impl(private val logLevel: LogLevel) : NetworkLogMessageFormatter {

        override fun formatRequestMessage(request: Request): String {
            // Starts as e.g. "|>>> POST /v1/login" and grows only at the Headers or Body level.
            var message = run {
                val method = request.method
                val path = path(request)
                "${Signs.REQUEST} $method $path"
            }

            when (logLevel) {
                LogLevel.Basic -> {}
                LogLevel.Headers -> {
                    val headers = request.headers
                    message += "\n$headers"
                }
                LogLevel.Body -> {
                    val headers = request.headers
                    // For GET this is empty, so only the headers are added.
                    val body = request.stringBody()
                    message += "\n$headers$body"
                }
            }
            return message
        }

        override fun formatRequestErrorMessage(request: Request, error: Throwable): String {
            val path = path(request)
            val errorName = error.javaClass.simpleName
            val errorMessage = error.message
            // Example: "x>>> /v1/items [SocketTimeoutException] timeout". A null error message
            // prints as "null".
            return "${Signs.REQUEST_ERROR} $path [$errorName] $errorMessage"
        }

        override fun formatResponseMessage(response: Response): String {
            // Codes below 200, such as 101, get the error sign here, while NetworkLog still logs
            // them at INFO.
            val isSuccessful = response.code in 200..399
            val code = response.code
            val message = response.message
            val path = path(response.request)
            val sign = if (isSuccessful) Signs.RESPONSE_SUCCESS else Signs.RESPONSE_ERROR
            // Example: "<<<| 200 153 OK /v1/items", where 153 is the round trip in milliseconds.
            var logText = "$sign $code ${response.receivedResponseAtMillis - response.sentRequestAtMillis} $message $path"

            when (logLevel) {
                LogLevel.Basic -> {}
                LogLevel.Headers -> {
                    val headers = response.headers
                    logText += "\n$headers"
                }
                LogLevel.Body -> {
                    val headers = response.headers
                    val body = response.stringBody()
                    logText += "\n$headers\n$body"
                }
            }
            return logText
        }

        private fun path(request: Request): String = request.url.encodedPath
    }

    /**
     * Levels run from least to most detail, and each one shows everything the previous level
     * shows.
     */
    enum class LogLevel {
        Basic, Headers, Body
    }

    object Signs {
        const val REQUEST = "|>>>"
        const val REQUEST_ERROR = "x>>>"
        const val RESPONSE_SUCCESS = "<<<|"
        const val RESPONSE_ERROR = "<<<x"
    }
}
