/*
 * Gives wall-clock milliseconds, which can jump when the clock is changed, and monotonic
 * milliseconds since boot that include sleep time.
 */
package co.cytero.core.data.platform

import android.os.SystemClock

interface TimeProvider {

    fun getTimestamp(): Long

    fun getTimeSinceBoot(): Long

    class Impl() : TimeProvider {

        override fun getTimestamp(): Long = System.currentTimeMillis()

        override fun getTimeSinceBoot(): Long = SystemClock.elapsedRealtime()
    }
}
