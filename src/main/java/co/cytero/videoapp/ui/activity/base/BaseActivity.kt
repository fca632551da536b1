/*
 * Base for activities that turn lifecycle callbacks, back presses, activity results, configuration
 * changes and finger-up touches into Rx subjects, handed to subclasses through one ActivityHolder.
 * onCreate seeds the current screen configuration, passes the saved state to the holder, then
 * calls the subclass's onInit and keeps its Disposable until finish or onDestroy disposes it.
 * Behavior subjects replay the latest configuration and visibility to late subscribers, while
 * publish subjects deliver only events emitted after subscription.
 */
package co.cytero.videoapp.ui.activity.base

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

import co.cytero.core.util.ActivityHolder
import co.cytero.core.util.ActivityHolder.ActivityRequestResult
import co.cytero.core.util.ActivityHolder.Impl
import co.cytero.core.util.ActivityHolder.Result
import co.cytero.core.util.ActivityHolder.Touch
import co.cytero.core.util.ActivityHolder.VisibilityState
import co.cytero.core.util.ScreenConfiguration
import co.cytero.di.AppComponent
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.videoapp.CyteroApplication

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import kotlin.math.roundToInt

abstract class BaseActivity(@LayoutRes layoutRes: Int) : AppCompatActivity(layoutRes) {

    /**
     * Owns the Disposable returned by onInit.
     */
    private val rootDisposable = MainDisposable()

    private val systemBackPressedEmitter = PublishSubject.create<Unit>()
    private val activityResultEmitter = PublishSubject.create<ActivityRequestResult>()
    private val onConfigurationChangeEmitter = BehaviorSubject.create<ScreenConfiguration>()
    private val activityVisibilityEmitter = BehaviorSubject.create<VisibilityState>()
    private val onTouchEventEmitter = PublishSubject.create<Touch>()

    /**
     * Created lazily on first use in onCreate, after the subjects above already exist.
     */
    private val activityHolder: Impl by lazy {
        Impl(
            activity = this,
            systemBackPressed = systemBackPressedEmitter,
            activityResult = activityResultEmitter,
            onConfigurationChange = onConfigurationChangeEmitter,
            visibilityState = activityVisibilityEmitter,
            onTouchEvent = onTouchEventEmitter
        )
    }

    abstract fun onInit(activityHolder: ActivityHolder, component: AppComponent): Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = (applicationContext as CyteroApplication).appComponent
        // Emitted before onInit so subscribers created there receive the configuration at once.
        onConfigurationChangeEmitter.onNext(resources.configuration.mapConfiguration())
        // Saved state is handed to the holder before onInit so the subclass can read it while
        // building its screen.
        activityHolder.restoredValue = savedInstanceState
        rootDisposable += onInit(activityHolder, component)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        activityHolder.onSaveInstanceState(outState)
    }

    /**
     * Disposing here as well as in onDestroy releases subscriptions as soon as the activity starts
     * finishing.
     */
    override fun finish() {
        cleanUpDisposables()
        super.finish()
    }

    override fun onStart() {
        super.onStart()
        // Started but not in the foreground; onPause emits the same state, so Visible means
        // resumed.
        activityVisibilityEmitter.onNext(VisibilityState.PartVisible)
    }

    override fun onResume() {
        super.onResume()
        activityVisibilityEmitter.onNext(VisibilityState.Visible)
    }

    override fun onPause() {
        super.onPause()
        activityVisibilityEmitter.onNext(VisibilityState.PartVisible)
    }

    override fun onStop() {
        super.onStop()
        activityVisibilityEmitter.onNext(VisibilityState.Invisible)
    }

    override fun onDestroy() {
        cleanUpDisposables()
        super.onDestroy()
    }

    // Back presses are only forwarded to subscribers; the default handling is skipped.
    override fun onBackPressed() {
        systemBackPressedEmitter.onNext(Unit)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChangeEmitter.onNext(newConfig.mapConfiguration())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than RESULT_OK, including custom codes, is reported as Canceled.
        activityResultEmitter.onNext(
            ActivityRequestResult(
                requestCode = requestCode,
                result = when (resultCode) {
                    Activity.RESULT_OK -> Result.Success
                    else -> Result.Canceled
                }
            )
        )
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only finger-up events with real coordinates are published, since roundToInt throws on
        // NaN. For example, rawX 10.6 and rawY 20.4 become Touch(11, 20). The event is still
        // dispatched normally either way.
        if (ev.action == MotionEvent.ACTION_UP &&
            !ev.rawX.isNaN() &&
            !ev.rawY.isNaN()
        ) {
            onTouchEventEmitter.onNext(
                Touch(
                    ev.rawX.roundToInt(),
                    ev.rawY.roundToInt()
                )
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun cleanUpDisposables() {
        rootDisposable.dispose()
    }

    /**
     * Any orientation other than landscape, including undefined, maps to Portrait.
     */
    private fun Configuration.mapConfiguration(): ScreenConfiguration =
        ScreenConfiguration(
            orientation = orientation.let {
                if (it == Configuration.ORIENTATION_LANDSCAPE) {
                    ScreenConfiguration.Orientation.Landscape
                } else {
                    ScreenConfiguration.Orientation.Portrait
                }
            }
        )
}
