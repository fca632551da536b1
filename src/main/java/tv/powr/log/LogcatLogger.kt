/*
 * Writes key-value log fields to Android logcat. The fields become a map, and a tag, a body, an
 * optional stack trace and a thread label are read from it and joined into one message. When no
 * "tag" field is given, the tag is the simple class name of a stack frame a few levels above the
 * logger. Messages that reach MAX_LOG_LENGTH are split into consecutive chunks, each sent with the
 * same level and tag.
 */
package tv.powr.log

import android.util.Log as AndroidLog
import tv.powr.logger.Log

class LogcatLogger : Log.Logger {

    override fun log(level: Int, vararg fields: Pair<String, Any?>) {
        // With duplicate keys the later pair wins, because toMap keeps the last value.
        val message = fields.toMap()
        val tag = message["tag"]?.toString() ?: stackTraceTag()
        // Without a "message" field, the whole map is printed as the body.
        val body = message["message"]?.toString() ?: message.toString()
        val stacktrace = message["stacktrace"]
        val thread = message["thread"]
        val infoPart = when (stacktrace) {
            null -> ""
            else -> "\n$stacktrace"
        }
        // A missing thread field prints as "[null]".
        val messageBody = "[$thread] $body$infoPart"

        // A message of exactly 4000 chars takes the loop below and goes out as one chunk. A
        // 9500-char message goes out as 0..4000, 4000..8000 and 8000..9500.
        if (messageBody.length < MAX_LOG_LENGTH) {
            androidLog(level, tag, messageBody)
        } else {
            // does not truncate base on `\n`, could be improved at some point
            val length = messageBody.length
            var i = 0
            while (i < length) {
                val nextIndex = (i + MAX_LOG_LENGTH).coerceAtMost(length)
                val substr = messageBody.substring(i, nextIndex)
                androidLog(level, tag, substr)
                i = nextIndex
            }
        }
    }

    private fun androidLog(priority: Int, tag: String, message: String) {
        AndroidLog.println(priority, tag, message)
    }

    // Tag taken from the simple class name of the calling frame
    private fun stackTraceTag(): String {
        val stackTrace = Throwable().stackTrace
        return when {
            // Index 3 counts from this method's own frame at 0. A shorter stack gives an empty
            // tag.
            stackTrace.size > CALL_STACK_INDEX -> simplifyClassName(stackTrace[CALL_STACK_INDEX].className)
            else -> ""
        }
    }

    private fun simplifyClassName(className: String): String {
        val lastDotIndex = className.lastIndexOf('.')
        val classNameIndex = if (lastDotIndex > 0) lastDotIndex + 1 else 0
        // For "a.b.Outer$Inner$1" this keeps "Outer$Inner". "a.b.Outer$Inner" and "a.b.Outer" are
        // kept whole, since no second '$' is found.
        val endIndex = className.secondIndexOf('$', classNameIndex)
        return className.substring(classNameIndex, if (endIndex > 0) endIndex else className.length)
    }

    private fun String.secondIndexOf(ch: Char, startIndex: Int): Int {
        val firstIndex = indexOf(ch, startIndex)
        return if (firstIndex > 0 && firstIndex + 1 < length) {
            indexOf(ch, firstIndex + 1)
        } else {
            -1
        }
    }

    companion object {
        private const val CALL_STACK_INDEX = 3
        private const val MAX_LOG_LENGTH = 4000
    }
}
