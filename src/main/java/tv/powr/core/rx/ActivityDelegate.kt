/*
 * Wraps an Activity behind the shared screen-delegate contract, so callers can finish it, return a
 * result, request an orientation and observe screen events without touching the Activity directly.
 * Impl takes its event streams from the owner and derives visibility from the lifecycle stream. It
 * also keeps keyed Parcelable state in a map. Reads check that map first and then a bundle the
 * owner restores. The owner must set restoredValue before state is read and call
 * onSaveInstanceState so that saved entries survive recreation.
 */
package tv.powr.core.rx

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable

import co.cytero.core.util.ScreenConfiguration
import tv.powr.core.rx.ScreenDelegate.SaveInstanceState

import io.reactivex.Observable

// Activity/Fragment delegates
interface ActivityDelegate : ScreenDelegate {

    /**
     * Sets the activity result and closes the activity; when data is given, it travels in the
     * result intent under KEY_RESULT_DATA.
     */
    fun finishWithResult(
        result: ScreenDelegate.Result,
        data: Parcelable? = null
    )

    fun finish()

    /**
     * Each orientation request overwrites the activity's requestedOrientation, so the last call
     * wins.
     */
    fun requestOrientationPortrait()

    fun requestOrientationReversePortrait()

    fun requestOrientationLandscape()

    fun requestOrientationReverseLandscape()

    fun requestOrientationUnspecified()


    /**
     * Streams default to Observable.never(), so a delegate built with only an activity never emits
     * events, and visibility then never emits either. Started, Resumed and Paused all map to
     * visible; only Stopped maps to hidden.
     */
    class Impl(
        private val activity: Activity,
        override val backPressed: Observable<Unit> = Observable.never(),
        override val screenResult: Observable<ScreenDelegate.ResultRequest> = Observable.never(),
        override val configurationChanged: Observable<ScreenConfiguration> = Observable.never(),
        override val lifecycle: Observable<ScreenDelegate.Lifecycle> = Observable.never()
    ) : ActivityDelegate {

        // Visible until the screen is stopped
        override val visibility: Observable<Boolean> = lifecycle
            .map { it != ScreenDelegate.Lifecycle.Stopped }

        // With null data the result intent is null, so Success without data sets RESULT_OK with no
        // extras.
        override fun finishWithResult(result: ScreenDelegate.Result, data: Parcelable?) {
            activity.setResult(
                result.code,
                data?.let { Intent().putExtra(ScreenDelegate.KEY_RESULT_DATA, it) }
            )
            // setResult runs first so the result is in place when the activity finishes.
            activity.finish()
        }

        override fun finish() {
            activity.finish()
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

        // In-memory state by key; saving again under the same key replaces the earlier value.
        private val states = mutableMapOf<String, SaveInstanceState>()

        override fun <T : SaveInstanceState> saveInstanceState(key: String, state: T) {
            states[key] = state
        }

        // Values saved during this run shadow restored ones. If neither the map nor restoredValue
        // holds the key, the result is null.
        override fun <T : SaveInstanceState> loadInstanceState(key: String): T? =
            states[key] as? T ?: (restoredValue?.getParcelable<SaveInstanceState>(key) as? T)

        // Set by the owner from its saved instance state.
        var restoredValue: Bundle? = null

        // Only entries in the in-memory map are written, so a value present only in restoredValue
        // is not carried into outState unless it was saved again.
        fun onSaveInstanceState(outState: Bundle) {
            states.forEach {
                outState.putParcelable(it.key, it.value)
            }
        }
    }
}
