package co.cytero.core.util

import android.util.Log

/**
 * Debug log helpers over android.util.Log. Messages are String.format patterns: args fill the
 * pattern, and a pattern without placeholders is logged as it is (extra args are ignored). The
 * methods without a tag use [DEFAULT_TAG]; the ones ending in "t" take the tag first.
 */
object DPLog {

    private const val TAG_PREFIX = "DP."
    private const val DEFAULT_TAG = TAG_PREFIX + "App"

    @JvmStatic
    fun createTag(name: String): String = TAG_PREFIX + name

    @JvmStatic
    fun vt(tag: String, message: String, vararg args: Any?) {
        Log.v(tag, format(message, args))
    }

    @JvmStatic
    fun d(message: String, vararg args: Any?) = dt(DEFAULT_TAG, message, *args)

    @JvmStatic
    fun dt(tag: String, message: String, vararg args: Any?) {
        Log.d(tag, format(message, args))
    }

    @JvmStatic
    fun i(message: String, vararg args: Any?) = it(DEFAULT_TAG, message, *args)

    @JvmStatic
    fun it(tag: String, message: String, vararg args: Any?) {
        Log.i(tag, format(message, args))
    }

    @JvmStatic
    fun w(message: String, vararg args: Any?) = wt(DEFAULT_TAG, message, *args)

    @JvmStatic
    fun w(message: String, throwable: Throwable) {
        Log.w(DEFAULT_TAG, message, throwable)
    }

    @JvmStatic
    fun wt(tag: String, message: String, vararg args: Any?) {
        Log.w(tag, format(message, args))
    }

    @JvmStatic
    fun e(message: String, vararg args: Any?) = et(DEFAULT_TAG, message, *args)

    @JvmStatic
    fun e(throwable: Throwable) = et(DEFAULT_TAG, throwable)

    @JvmStatic
    fun e(throwable: Throwable, message: String?, vararg args: Any?) {
        Log.e(DEFAULT_TAG, message?.let { format(it, args) } ?: throwable.toString(), throwable)
    }

    @JvmStatic
    fun et(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message ?: throwable.toString(), throwable)
    }

    @JvmStatic
    fun et(tag: String, message: String, vararg args: Any?) {
        Log.e(tag, format(message, args))
    }

    /**
     * Logs the message followed by the [traceLength] stack frames above the caller (none for 0).
     */
    @JvmStatic
    fun dtrace(traceLength: Int, message: String, vararg args: Any?) {
        val frames = callerFrames().take(traceLength)
        val trace = frames.joinToString(separator = "") { "\n    at $it" }
        Log.d(DEFAULT_TAG, format(message, args) + trace)
    }

    /**
     * Logs the calling class and method, to mark that a point in the code was reached.
     */
    @JvmStatic
    @JvmOverloads
    fun checkpoint(tag: String = DEFAULT_TAG) {
        val caller = callerFrames().firstOrNull()
        Log.d(tag, caller?.let { "${it.className.substringAfterLast('.')}.${it.methodName}()" } ?: "checkpoint")
    }

    /**
     * The stack from the method that called into DPLog outwards.
     */
    private fun callerFrames(): List<StackTraceElement> =
        Throwable().stackTrace.dropWhile { it.className.startsWith(DPLog::class.java.name) }

    private fun format(message: String, args: Array<out Any?>): String =
        if (args.isEmpty()) message
        else try {
            String.format(message, *args)
        } catch (e: java.util.IllegalFormatException) {
            message + " " + args.joinToString(prefix = "[", postfix = "]")
        }
}
