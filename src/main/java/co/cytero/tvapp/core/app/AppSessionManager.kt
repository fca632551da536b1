/*
 * Tracks how long the app has spent in the background and tells one listener, once, when that gap
 * reaches 15 minutes. It observes the process lifecycle. onPause stores the pause time in shared
 * preferences on a single worker thread. onResume reads that time back on the same thread,
 * converts the gap to whole minutes and passes the result to a runnable posted on the main thread.
 * Because both tasks share one single-thread executor, a check runs only after any write queued
 * before it.
 */
package co.cytero.tvapp.core.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class AppSessionManager private constructor(private val prefs: SharedPreferences) : DefaultLifecycleObserver {

    fun interface Listener {
        fun onReloadRequired()
    }

    companion object {
        private var instance: AppSessionManager? = null

        /**
         * The first instance is reused, and context arguments passed to later calls are ignored.
         */
        fun get(context: Context): AppSessionManager {
            return instance ?: AppSessionManager(PreferenceManager.getDefaultSharedPreferences(context)).also {
                instance = it
            }
        }

        private const val TIMESTAMP_KEY = "last_reload_timestamp"
        private const val RELOAD_THRESHOLD_MIN = 15
    }

    private class MainExecutor: Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    private var listener: Listener? = null
    private val mainExecutor = MainExecutor()
    private val workExecutor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor())
    /**
     * Both futures start already cancelled, so the early cancel calls and the isCancelled check do
     * nothing before work is submitted.
     */
    private var checkFuture: Future<Long> = Futures.immediateCancelledFuture<Long>()
    private var trackFuture: Future<*> = Futures.immediateCancelledFuture<Any>()
    /**
     * Runs on the main thread when a check finishes. A cancelled check, such as one superseded by
     * a pause, never notifies. For example, 20 elapsed minutes meets the threshold of 15, but 14
     * does not.
     */
    private val notifyListener = Runnable {
        if (checkFuture.isCancelled) return@Runnable
        // get does not block here, because this runnable is started only after the future
        // completes.
        val elapsedTime = checkFuture.get()
        if (elapsedTime < RELOAD_THRESHOLD_MIN) return@Runnable
        listener?.onReloadRequired()
        listener = null // notify the listener only once
    }

    init {
        // If the process is already resumed, addObserver delivers onResume right away, so a check
        // starts at creation.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // The earlier check is cancelled first so only the newest one can notify.
        cancelCheck()
        checkFuture = workExecutor.submit(Callable { checkElapsedTime() })
            .also { it.addListener(notifyListener, mainExecutor) }
    }

    private fun checkElapsedTime(): Long {
        val currentTime = SystemClock.elapsedRealtime()
        // With no stored time this reads the current time, so the elapsed time is 0.
        val lastTimestamp = prefs.getLong(TIMESTAMP_KEY, currentTime)
        // The gap is clamped at 0 because elapsedRealtime restarts at boot, so a stored time can
        // exceed the current one. For example, a stored 1,000,000 ms and a current 2,000,000 ms
        // give a gap of 1,000,000 ms, which rounds down to 16 minutes.
        val elapsedTimeMs = (currentTime - lastTimestamp).coerceAtLeast(0)
        return TimeUnit.MINUTES.convert(elapsedTimeMs, TimeUnit.MILLISECONDS)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        cancelCheck()
        // A write still queued from an earlier pause is cancelled, and this new write replaces it.
        trackFuture.cancel(true)
        trackFuture = workExecutor.submit {
            // Stores elapsedRealtime, the same clock checkElapsedTime reads, so changes to the
            // wall clock do not affect the gap.
            prefs.edit().putLong(TIMESTAMP_KEY, SystemClock.elapsedRealtime()).apply()
        }
    }

    private fun cancelCheck() {
        checkFuture.cancel(true)
    }

    /**
     * Passing null stops notifications. A listener is dropped after one notification, so it must
     * be set again to hear about a later reload.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }
}
