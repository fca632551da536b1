/*
 * Wraps an Activity behind an interface that offers its events as RxJava Observables, plus
 * commands for orientation, system bars, finishing with a result, and keeping parcelable state.
 * Impl takes the event streams from its caller; each defaults to Observable.never(), so any stream
 * the caller does not supply never emits. Commands act directly on the wrapped activity and its
 * window. Instance state works in two steps: saveInstanceState records values in a map that
 * onSaveInstanceState copies into the outgoing Bundle, and loadInstanceState checks that map
 * before restoredValue, which the owner must set to the restored Bundle.
 */
package co.cytero.core.util

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import io.reactivex.Observable

interface ActivityHolder {

    val activity: Activity

    val visibilityState: Observable<VisibilityState>

    val visibility: Observable<Boolean>

    val systemBackPressed: Observable<Unit>

    val activityResult: Observable<ActivityRequestResult>

    val onTouchEvent: Observable<Touch>

    val onConfigurationChange: Observable<ScreenConfiguration>

    fun requestOrientationUnspecified()

    fun requestOrientationLandscape()

    fun requestOrientationPortrait()

    fun requestOrientationReverseLandscape()

    fun requestOrientationReversePortrait()

    fun showSystemUI()

    fun hideSystemUI()

    fun finishWithResult(result: Result, data: Parcelable? = null)

    fun finish()

    fun <T : SaveInstanceState> saveInstanceState(key: String, state: T)

    fun <T : SaveInstanceState> loadInstanceState(key: String): T?

    enum class VisibilityState {
        Visible,
        Invisible,
        PartVisible,
    }

    data class ActivityRequestResult(val requestCode: Int, val result: Result)

    data class Touch(
        val x: Int,
        val y: Int,
    )

    interface SaveInstanceState : Parcelable

    /**
     * The code is the raw value passed to Activity.setResult, so Success sends RESULT_OK and
     * Canceled sends RESULT_CANCELED.
     */
    enum class Result(val code: Int) {
        Success(Activity.RESULT_OK),
        Canceled(Activity.RESULT_CANCELED)
    }

    class Impl(
        override val activity: Activity,
        override val systemBackPressed: Observable<Unit> = Observable.never(),
        override val activityResult: Observable<ActivityRequestResult> = Observable.never(),
        override val onConfigurationChange: Observable<ScreenConfiguration> = Observable.never(),
        override val visibilityState: Observable<VisibilityState> = Observable.never(),
        override val onTouchEvent: Observable<Touch> = Observable.never(),
    ) : ActivityHolder {

        private val insetsController =
            WindowInsetsControllerCompat(activity.window, activity.window.decorView)

        /**
         * PartVisible counts as visible here; only Invisible maps to false.
         */
        override val visibility = visibilityState.map { it != VisibilityState.Invisible }

        override fun finishWithResult(result: Result, data: Parcelable?) {
            // With null data, setResult gets a null Intent. Otherwise the parcelable is wrapped
            // under KEY_RESULT_DATA, which is the key the receiving side must read.
            activity.setResult(result.code, data?.let {
                Intent().putExtra(KEY_RESULT_DATA, it)
            })
            activity.finish()
        }

        override fun finish() {
            activity.finish()
        }

        override fun hideSystemUI() {
            // API 30 and later use the insets controller. Older versions fall back to the window
            // fullscreen flag and decorView systemUiVisibility.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insetsController.hide(WindowInsetsCompat.Type.systemBars())
                // Swiping shows the bars only briefly, and they hide again on their own.
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            } else {
                activity.window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                // This assignment replaces every flag set earlier on the decor view rather than
                // adding to it.
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        }

        override fun showSystemUI() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insetsController.show(WindowInsetsCompat.Type.systemBars())
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                // SYSTEM_UI_FLAG_VISIBLE is 0, so this wipes every flag that hideSystemUI set on
                // the decor view.
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }

        override fun requestOrientationPortrait() {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        override fun requestOrientationReversePortrait() {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        }

        override fun requestOrientationLandscape() {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        override fun requestOrientationReverseLandscape() {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        }

        override fun requestOrientationUnspecified() {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        // Saved Instance States

        private val states = mutableMapOf<String, SaveInstanceState>()
        /**
         * The owner must assign the restored Bundle here before loadInstanceState is called. It is
         * read only when the in-memory map has no entry for a key.
         */
        var restoredValue: Bundle? = null

        /**
         * Only entries passed to saveInstanceState in this instance are written. A value that
         * exists only in restoredValue is not carried into the new Bundle.
         */
        fun onSaveInstanceState(outState: Bundle) {
            states.forEach {
                outState.putParcelable(it.key, it.value)
            }
        }

        override fun <T : SaveInstanceState> saveInstanceState(key: String, state: T) {
            // Saving again under the same key replaces the earlier value.
            states[key] = state
        }

        /**
         * Under erasure this cast only checks SaveInstanceState. A stored value of another
         * implementing type is returned as is and fails only where the caller uses it as T.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : SaveInstanceState> loadInstanceState(key: String): T? =
            (states[key] ?: restoredValue?.getParcelable(key)) as? T
    }

    companion object {

        /**
         * Extra key under which finishWithResult stores the result parcelable.
         */
        const val KEY_RESULT_DATA = "result_data"
    }
}
