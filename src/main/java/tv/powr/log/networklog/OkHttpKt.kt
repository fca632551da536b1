/*
 * Extension helpers give OkHttp requests and responses a byte count and a printable body. Fixed
 * placeholder texts stand in when a body is multipart, not JSON, or cannot be read.
 */
package tv.powr.log.networklog

import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

const val PLACEHOLDER_BODY_MULTIPART = "<-- BODY IS MULTIPART -->"
const val PLACEHOLDER_BODY_BINARY = "<-- BODY IS BINARY -->"
const val PLACEHOLDER_BODY_NOT_AVAILABLE = "<-- BODY IS NOT AVAILABLE -->"

private const val METHOD_GET = "GET"

private const val TYPE_JSON = "json"

/**
 * With no body this is 0. OkHttp reports -1 when a body's length is unknown.
 */
fun Request.contentLength(): Long = body?.contentLength() ?: 0L

fun Response.contentLength(): Long = body?.contentLength() ?: 0L

fun Request.stringBody(): String {
    // Order matters: a multipart body gets its placeholder even on GET, and only a non-GET JSON
    // body is serialised.
    return when {
        body is MultipartBody -> PLACEHOLDER_BODY_MULTIPART
        method == METHOD_GET -> ""
        // Only the exact subtype "json" matches, so "application/json" passes but
        // "application/problem+json" gets the binary placeholder.
        body?.contentType()?.subtype == TYPE_JSON -> {
            val buffer = Buffer()
            val charset = body?.contentType()?.charset() ?: Charsets.UTF_8
            // The body is serialised into a fresh Buffer and then decoded with the charset chosen
            // above.
            body?.writeTo(buffer)
            buffer.readString(charset)
        }
        else -> PLACEHOLDER_BODY_BINARY
    }
}


fun Response.stringBody() : String {

    val subType = body?.contentType()?.subtype

    return when(subType) {
        TYPE_JSON ->  {

            val capacity = Long.MAX_VALUE
            val charset = body?.contentType()?.charset() ?: Charsets.UTF_8
            val source = body?.source()
            // buffer the whole body so it can be read from a clone without consuming it
            runCatching {
                // Any read failure is swallowed, so the clone below holds whatever part of the
                // body was buffered before the failure.
                source?.request(capacity)
            }

            val clonedBuffer = source?.buffer()?.clone()
            // A null body or source gives the not-available placeholder.
            return clonedBuffer?.readString(charset) ?: PLACEHOLDER_BODY_NOT_AVAILABLE
        }
        else -> {
            PLACEHOLDER_BODY_BINARY
        }
    }

}
