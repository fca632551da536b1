/*
 * Fragment base that reports when the fragment is really on screen and disposes RxJava
 * subscriptions when its view is destroyed. Resume, pause, hide, the user-visible hint and writes
 * to containerVisibility each call refreshVisibility. It compares isScreenVisible with the last
 * reported value and calls onVisibilityChanged only on a change. It also fades a loading-progress
 * view in and out; subclasses supply that view through getLoadingProgressView.
 */
package co.cytero.videoapp.ui.base

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import co.cytero.core.analytics.core.Screen
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.util.AnimUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment {
    private var mCompositeDisposable: CompositeDisposable? = null

    var containerVisibility: Boolean = true
        set(value) {
            field = value
            refreshVisibility()
        }

    private var prevScreen: Screen? = null

    private var prevVisibility: Boolean = false
    private var resumed = false

    constructor() : super()
    constructor(layoutResId: Int) : super(layoutResId)

    fun disposeOnDetach(disposable: Disposable) {
        // A disposed CompositeDisposable would dispose new additions at once, so a fresh one is
        // made after onDestroyView.
        if (mCompositeDisposable == null || mCompositeDisposable!!.isDisposed) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable?.add(disposable)
    }

    override fun onDestroyView() {
        mCompositeDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Unlike the dialog base, a view with no ViewGroup parent yields false here, so the
        // fragment is not reported visible.
        containerVisibility = (view?.parent as? ViewGroup)?.visibility == View.VISIBLE
        refreshVisibility()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        refreshVisibility()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        refreshVisibility()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        refreshVisibility()
    }

    private fun refreshVisibility() {
        val screenVisible = this.isScreenVisible
        if (prevVisibility != screenVisible) {
            onVisibilityChanged(screenVisible)
            prevVisibility = screenVisible
        }
    }

    protected open fun onVisibilityChanged(visible: Boolean) {
        if (!visible) {
            prevScreen = null
        }
    }

    /**
     * All four conditions must hold; for example, a resumed, unhidden fragment whose container is
     * GONE reads false.
     */
    val isScreenVisible: Boolean
        get() = userVisibleHint && isResumed && containerVisibility && !isHidden

    protected open fun isLandscape(): Boolean {
        // Reads the application's resources rather than the fragment's context.
        return Configuration.ORIENTATION_LANDSCAPE == CyteroApplication.getInstance().resources.configuration.orientation
    }

    open fun showLoadingProgress() {
        // Nothing is animated before the fragment is added, or when getLoadingProgressView returns
        // null, as it does by default.
        if (!isAdded) {
            return
        }
        val view = getLoadingProgressView()
        if (view != null) {
            AnimUtil.showWithFade(view)
        }
    }

    open fun hideLoadingProgress() {
        if (!isAdded) {
            return
        }
        val view = getLoadingProgressView()
        if (view != null) {
            AnimUtil.hideWithFade(view)
        }
    }

    protected open fun getLoadingProgressView(): View? = null

}
