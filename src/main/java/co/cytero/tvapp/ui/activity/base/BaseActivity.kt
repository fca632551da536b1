/*
 * Bridges Android lifecycle callbacks to Rx streams for subclasses. Back presses, activity
 * results, visibility and orientation are pushed onto subjects wrapped by a lazily built
 * ActivityHolder. onCreate passes that holder and the app component to the subclass's onInit. The
 * returned Disposable lives in rootDisposable and is disposed on finish or destroy. Visibility and
 * orientation use behavior subjects, which replay the latest value to late subscribers, while back
 * presses and results reach only current subscribers.
 */
package co.cytero.tvapp.ui.activity.base

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.os.Bundle

import androidx.annotation.LayoutRes

import co.cytero.core.util.ActivityHolder
import co.cytero.core.util.ActivityHolder.ActivityRequestResult
import co.cytero.core.util.ActivityHolder.Result.Canceled
import co.cytero.core.util.ActivityHolder.Result.Success
import co.cytero.core.util.ActivityHolder.VisibilityState
import co.cytero.core.util.ScreenConfiguration
import co.cytero.di.AppComponent
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.videoapp.CyteroApplication

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 *  Base screen layout
 */
abstract class BaseActivity(@LayoutRes layout: Int) : NonRecoverableActivity(layout) {

    /**
     * cleanUpDisposables runs from both finish and onDestroy, so dispose can be called twice for
     * one activity.
     */
    private val rootDisposable = MainDisposable()

    private val systemBackPressedEmitter: PublishSubject<Unit> = PublishSubject.create()
    private val activityResultEmitter: PublishSubject<ActivityRequestResult> = PublishSubject.create()
    private val visibilityEmitter: BehaviorSubject<VisibilityState> = BehaviorSubject.create()
    private val onConfigurationChangeEmitter: BehaviorSubject<ScreenConfiguration> = BehaviorSubject.create()

    private val activityHolder: ActivityHolder.Impl by lazy {
        ActivityHolder.Impl(
            this,
            systemBackPressedEmitter,
            activityResultEmitter,
            onConfigurationChangeEmitter,
            visibilityEmitter
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the task is being recreated, onInit is skipped, so no view model is built and
        // rootDisposable stays empty.
        if (isTaskRecreating) return

        val app = applicationContext as CyteroApplication
        val dependencies: AppComponent = app.appComponent

        // Orientation is emitted before onInit, so the behavior subject already holds a value when
        // the subclass subscribes.
        setScreenConfiguration(resources.configuration)

        // The saved bundle reaches the holder before onInit, so models built there can read it. It
        // is null on a first launch.
        activityHolder.restoredValue = savedInstanceState

        rootDisposable += onInit(activityHolder, dependencies)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        activityHolder.onSaveInstanceState(outState)
    }

    override fun finish() {
        cleanUpDisposables()
        super.finish()
    }

    override fun onDestroy() {
        cleanUpDisposables()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Both onStart and onPause emit PartVisible. A normal show then hide therefore yields
        // PartVisible, Visible, PartVisible, Invisible.
        visibilityEmitter.onNext(VisibilityState.PartVisible)
    }

    override fun onResume() {
        super.onResume()
        visibilityEmitter.onNext(VisibilityState.Visible)
    }

    override fun onPause() {
        super.onPause()
        visibilityEmitter.onNext(VisibilityState.PartVisible)
    }

    override fun onStop() {
        super.onStop()
        visibilityEmitter.onNext(VisibilityState.Invisible)
    }

    private fun cleanUpDisposables() {
        rootDisposable.dispose()
    }

    override fun onBackPressed() {
        // super is not called, so the system back press never finishes the activity by itself.
        // Closing is left to subscribers or subclasses.
        systemBackPressedEmitter.onNext(Unit)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultEmitter.onNext(
            ActivityRequestResult(
                requestCode,
                if (resultCode == RESULT_OK) {
                    Success
                } else {
                    Canceled
                }
            )
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setScreenConfiguration(newConfig)
    }

    private fun setScreenConfiguration(configuration: Configuration) {
        // Any orientation other than landscape, including undefined, is reported as Portrait.
        val orientation = if (configuration.orientation == ORIENTATION_LANDSCAPE) {
            ScreenConfiguration.Orientation.Landscape
        } else {
            ScreenConfiguration.Orientation.Portrait
        }
        onConfigurationChangeEmitter.onNext(ScreenConfiguration(orientation))
    }

    abstract fun onInit(
        activityHolder: ActivityHolder,
        component: AppComponent
    ): Disposable
}
