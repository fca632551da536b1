/*
 * Common contract for activity and fragment delegates: observable back presses, screen results,
 * configuration changes, visibility and lifecycle. It also offers keyed saving and loading of
 * Parcelable state, so screen logic can stay independent of Android classes.
 */
package tv.powr.core.rx

import android.app.Activity
import android.os.Parcelable

import co.cytero.core.util.ScreenConfiguration

import io.reactivex.Observable

interface ScreenDelegate {

    // Own enum instead of the Android result codes
    enum class Result(val code: Int) {
        /**
         * code holds the matching Android constant, which finishWithResult passes to setResult.
         */
        Success(Activity.RESULT_OK),
        Canceled(Activity.RESULT_CANCELED)
    }

    enum class Lifecycle {
        Started,
        Resumed,
        Paused,
        Stopped
    }

    data class ResultRequest(
        val requestCode: Int,
        val result: Result
    )

    val backPressed: Observable<Unit>

    val screenResult: Observable<ScreenDelegate.ResultRequest>

    val configurationChanged: Observable<ScreenConfiguration>

    val visibility: Observable<Boolean>

    val lifecycle: Observable<Lifecycle>


    fun <T : SaveInstanceState> saveInstanceState(
        key: String,
        state: T
    )

    fun <T : SaveInstanceState> loadInstanceState(
        key: String
    ): T?


    interface SaveInstanceState: Parcelable

    companion object {

        /**
         * Intent extra key under which finishWithResult stores optional result data.
         */
        const val KEY_RESULT_DATA = "result_data"
    }
}
