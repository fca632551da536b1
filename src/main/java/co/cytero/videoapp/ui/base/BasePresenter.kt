/*
 * Presenter base that turns two visibility flags into onShown and onHide calls. It scopes RxJava
 * subscriptions to three lifetimes: attach to detach, shown to hidden, and until the next
 * configuration change. Views push changeVisibility and changeOverlayVisibility into
 * BehaviorSubjects, and a subscription made in onAttached combines them and reports each change.
 * onAttached must run before disposeOnDetached keeps anything, and onShown must run before
 * disposeOnHide does.
 */
package co.cytero.videoapp.ui.base

import android.content.res.Configuration
import android.content.res.Resources

import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.IRouter

import co.cytero.core.util.DPLog

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

abstract class BasePresenter<R : IRouter> : IPresenter<R> {

    private var attachedDisposables: CompositeDisposable? = null
    private var shownDisposables: CompositeDisposable? = null
    private val configurationDisposables: CompositeDisposable

    private var mRouter: R? = null
    override val router: R?
        get() = mRouter
    val resources: Resources
    /**
     * Both subjects start false and keep their last value across detach, so a new onAttached
     * replays the current state at once.
     */
    private val visibilitySubject: BehaviorSubject<Boolean>
    private val overlayVisibilitySubject: BehaviorSubject<Boolean>

    constructor() {
        configurationDisposables = CompositeDisposable()
        resources = CyteroApplication.getInstance().resources
        visibilitySubject = BehaviorSubject.createDefault(false)
        overlayVisibilitySubject = BehaviorSubject.createDefault(false)
    }

    override fun onAttached() {

        // Drops the previous attachment's subscriptions so a repeated onAttached does not
        // subscribe twice.
        if (attachedDisposables != null && !attachedDisposables!!.isDisposed) {
            attachedDisposables?.dispose()
        }
        // Must exist before the combined subscription below is added to it.
        attachedDisposables = CompositeDisposable()

        // Shown only while visible and not covered by an overlay
        disposeOnDetached(Observable.combineLatest<Boolean, Boolean, Boolean>(visibilitySubject, overlayVisibilitySubject, BiFunction<Boolean, Boolean, Boolean> { visible, overlayVisible -> visible && !overlayVisible })
                .distinctUntilChanged()
                .subscribe({ visible ->
                    if (visible) {
                        // Example: visible true and overlay false give true, so onShown runs. The
                        // first emission is false and calls onHide, which does nothing while
                        // shownDisposables is null.
                        onShown()
                    } else {
                        onHide()
                    }
                }) { throwable -> DPLog.e("error: " + throwable.message) })
    }

    override fun onDetached() {

        attachedDisposables?.dispose()
        shownDisposables?.dispose()
        // Disposed rather than cleared, so any later disposeOnConfigurationChange call disposes
        // its argument at once.
        configurationDisposables.dispose()
    }

    open fun onShown() {
        // Each onShown starts a new container for disposeOnHide, and onHide disposes it.
        shownDisposables = CompositeDisposable()
    }

    open fun onHide() {
        shownDisposables?.dispose()
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)

        // clear keeps the container usable for the next configuration, unlike dispose.
        configurationDisposables.clear()
    }

    override fun disposeOnConfigurationChange(disposable: Disposable) {
        configurationDisposables.add(disposable)
    }

    override fun disposeOnHide(disposable: Disposable) {
        // Adds nothing before the first onShown. After onHide, the disposed container disposes the
        // argument at once.
        shownDisposables?.add(disposable)
    }

    override fun disposeOnDetached(disposable: Disposable) {
        attachedDisposables?.add(disposable)
    }

    override fun changeOverlayVisibility(visible: Boolean) {
        overlayVisibilitySubject.onNext(visible)
    }

    override fun changeVisibility(visible: Boolean) {
        visibilitySubject.onNext(visible)
        onVisibilityChanged(visible)
    }

    override fun setRouter(router: R?) {
        this.mRouter = router
    }

    override fun onViewCreated() {
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
