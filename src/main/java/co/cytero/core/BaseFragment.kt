/*
 * Base for screens that do all their setup in a single onInit call and then react through Rx
 * streams instead of overriding lifecycle methods. Lifecycle callbacks push into four subjects for
 * visibility, back presses, activity results and orientation. These subjects are handed to onInit
 * wrapped in a FragmentHolder, together with the AppComponent. The Disposable returned by onInit
 * is added to rootDisposable, which is cleared when the view is destroyed and disposed when the
 * fragment is destroyed.
 */
package co.cytero.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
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

abstract class BaseFragment(@LayoutRes layoutRes: Int) : Fragment(layoutRes) {

    private val rootDisposable = MainDisposable()

    private val visibilityEmitter: PublishSubject<Boolean> = PublishSubject.create()

    private val backPressedEmitter: PublishSubject<Unit> = PublishSubject.create()

    private val activityResultEmitter: PublishSubject<ActivityRequestResult> =
        PublishSubject.create()

    /**
     * Unlike the other subjects, this one replays its latest value to new subscribers.
     */
    private val onConfigurationChangeEmitter: BehaviorSubject<ScreenConfiguration> =
        BehaviorSubject.create()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Emitted before onInit so the BehaviorSubject already holds the current orientation, and
        // subscribers in onInit get it at once.
        setScreenConfiguration(resources.configuration)

        val fragmentHolder = FragmentHolder.Impl(
            this,
            visibilityEmitter,
            backPressedEmitter,
            activityResultEmitter,
            onConfigurationChangeEmitter,
        )
        val appComponent = CyteroApplication.getInstance().appComponent

        // Runs on every view creation; because onDestroyView clears rootDisposable, a recreated
        // view subscribes afresh.
        onInit(view, fragmentHolder, appComponent).also {
            rootDisposable += it
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        handleVisibilityChanges()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so the callback is active only while the fragment is
        // at least started and is removed when it is destroyed. Because it is enabled, it takes
        // every back press in that window, and the activity's default back handling does not run.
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
        handleVisibilityChanges()
    }

    override fun onPause() {
        super.onPause()
        handleVisibilityChanges()
    }

    private fun handleVisibilityChanges() {
        // Emits on each resume, pause and hidden change; repeated equal values are not filtered
        // out, since a PublishSubject forwards every onNext.
        visibilityEmitter.onNext(isVisible && isResumed)
    }

    @CallSuper
    override fun onDestroyView() {
        // The view can be recreated while the fragment lives, so the container is only emptied
        // here and stays usable for the next onInit.
        cleanUpDisposables()
        super.onDestroyView()
    }

    @CallSuper
    override fun onDestroy() {
        // Final teardown that disposes whatever onInit added and was not already cleared.
        rootDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Clean up all non-root [Disposable]s
     */
    private fun cleanUpDisposables() {
        rootDisposable.clear()
    }

    /**
     * Handle activity result
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result code other than RESULT_OK, including custom codes, is reported as Canceled.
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

    /**
     * Called once per view creation. The returned Disposable is owned by this class and must cover
     * every subscription made here, or that subscription outlives the view.
     */
    abstract fun onInit(
        view: View,
        fragmentHolder: FragmentHolder,
        component: AppComponent
    ): Disposable

}
