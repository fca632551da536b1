/*
 * Base for screen controllers that ties RxJava subscriptions to a lifecycle owner: subclasses hand
 * disposables to disposeOnDestroy, and all are disposed together at ON_DESTROY.
 */
package co.cytero.videoapp.ui.base

import android.content.res.Configuration
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseScreenController(lifecycleOwner: LifecycleOwner) {

    private val compositeDisposable = CompositeDisposable()

    init {
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    // Once disposed, the container immediately disposes anything added later, so
                    // late registrations never leak.
                    compositeDisposable.dispose()
                }
                else -> {}
            }
        })
    }

    fun disposeOnDestroy(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * No-op default that subclasses override to react to configuration changes.
     */
    open fun onConfigurationChanged(
        newConfig: Configuration
    ) { }

}
