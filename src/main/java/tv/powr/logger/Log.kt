package tv.powr.logger

import tv.powr.log.LogcatLogger

/**
 * Structured logger: each entry is a priority (the android.util.Log levels, 2 verbose to 7
 * assert) and a list of named fields ("message", "tag", "stacktrace"...). Entries below [level]
 * are dropped; the rest go to logcat through [LogcatLogger], with the calling thread added as
 * the "thread" field.
 */
object Log {

    interface Logger {
        fun log(level: Int, vararg fields: Pair<String, Any?>)
    }

    /**
     * The lowest priority that is logged. Callers check it before building costly messages.
     */
    @JvmStatic
    @Volatile
    var level: Int = android.util.Log.VERBOSE

    private val logger: Logger = LogcatLogger()

    @JvmStatic
    fun log(priority: Int, vararg fields: Pair<String, Any?>) {
        if (priority < level) return
        logger.log(priority, *fields, "thread" to Thread.currentThread().name)
    }

    /**
     * Debug entry whose single field is built only when debug entries are logged.
     */
    inline fun d(field: () -> Pair<String, Any?>) {
        if (level <= android.util.Log.DEBUG) {
            log(android.util.Log.DEBUG, field())
        }
    }
}
