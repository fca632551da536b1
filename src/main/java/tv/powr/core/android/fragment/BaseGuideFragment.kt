/*
 * Bridges a leanback guided step's lifecycle callbacks into Rx subjects, which FragmentHolder.Impl
 * hands to onInit. The subjects live as long as the fragment, while the Disposable that onInit
 * returns stays in rootDisposable only until the view goes: onDestroyView clears it and onDestroy
 * disposes it for good. Visibility is pushed on resume and pause, back presses through a
 * dispatcher callback, and results of started activities through onActivityResult. The orientation
 * is pushed when the view is created and on each configuration change.
 */
package tv.powr.core.android.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.leanback.app.GuidedStepSupportFragment

import co.cytero.core.util.ActivityHolder.ActivityRequestResult
import co.cytero.core.util.ActivityHolder.Result
import co.cytero.core.util.FragmentHolder
import co.cytero.core.util.ScreenConfiguration
import co.cytero.core.util.ScreenConfiguration.Orientation
import co.cytero.di.AppComponent
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.videoapp.CyteroApplication

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * A leanback guided step with the lifecycle of BaseFragment: onInit runs once the view exists and
 * gets the fragment's visibility, back presses, activity results and configuration as streams;
 * what it returns is disposed with the view.
 */
abstract class BaseGuideFragment : GuidedStepSupportFragment() {

    private val rootDisposable = MainDisposable()

    private val visibilityEmitter: PublishSubject<Boolean> = PublishSubject.create()

    private val backPressedEmitter: PublishSubject<Unit> = PublishSubject.create()

    private val activityResultEmitter: PublishSubject<ActivityRequestResult> =
        PublishSubject.create()

    /**
     * A BehaviorSubject replays the latest configuration, so whatever onInit subscribes gets the
     * orientation at once; the other streams carry only events that happen after subscribing.
     */
    private val onConfigurationChangeEmitter: BehaviorSubject<ScreenConfiguration> =
        BehaviorSubject.create()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before onInit so the configuration stream already holds a value when onInit
        // subscribes.
        setScreenConfiguration(resources.configuration)

        val fragmentHolder = FragmentHolder.Impl(
            this,
            visibilityEmitter,
            backPressedEmitter,
            activityResultEmitter,
            onConfigurationChangeEmitter,
        )
        rootDisposable += onInit(fragmentHolder, CyteroApplication.getInstance().appComponent)
    }

    /**
     * While the step is started, back presses go to the back-pressed stream instead of the
     * activity's default handling.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    backPressedEmitter.onNext(Unit)
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        visibilityEmitter.onNext(isVisible && isResumed)
    }

    override fun onPause() {
        super.onPause()
        // This uses the same test as onResume, so subscribers get a fresh value each time the step
        // pauses.
        visibilityEmitter.onNext(isVisible && isResumed)
    }

    @CallSuper
    override fun onDestroyView() {
        // clear ends only this view's subscriptions and leaves rootDisposable able to take those
        // of the next onViewCreated; they end before super tears the view down.
        rootDisposable.clear()
        super.onDestroyView()
    }

    @CallSuper
    override fun onDestroy() {
        rootDisposable.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than RESULT_OK, custom ones included, becomes Canceled, and the
        // data intent is not passed on.
        activityResultEmitter.onNext(
            ActivityRequestResult(
                requestCode,
                if (resultCode == Activity.RESULT_OK) Result.Success else Result.Canceled
            )
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setScreenConfiguration(newConfig)
    }

    /**
     * Any orientation other than landscape, including undefined or square, is reported as
     * Portrait.
     */
    private fun setScreenConfiguration(configuration: Configuration) {
        onConfigurationChangeEmitter.onNext(
            ScreenConfiguration(
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Orientation.Landscape
                } else {
                    Orientation.Portrait
                }
            )
        )
    }

    abstract fun onInit(fragmentHolder: FragmentHolder, component: AppComponent): Disposable
}
