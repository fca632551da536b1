/*
 * Tracks whether a dialog fragment is really on screen and ties RxJava subscriptions to its
 * attachment. Resume, pause, hide, the user-visible hint and writes to containerVisibility all
 * call refreshVisibility. It recomputes isScreenVisible and calls onVisibilityChanged only when
 * the answer flips. Subclasses override onVisibilityChanged to react, and they pass subscriptions
 * to disposeOnDetach so they are disposed in onDetach.
 */
package co.cytero.videoapp.ui.base

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import co.cytero.core.analytics.core.Screen

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseDialogFragment: DialogFragment() {

    /**
     * Created lazily and replaced once disposed, because a disposed CompositeDisposable disposes
     * anything added to it at once.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Last value passed to onVisibilityChanged. It starts false, so the first time the dialog
     * becomes visible a change is reported.
     */
    private var prevVisibility: Boolean = false

    private var prevScreen: Screen? = null
    private var containerVisibility: Boolean = true
        set(value) {
            field = value
            refreshVisibility()
        }

    fun disposeOnDetach(disposable: Disposable) {
        if (mCompositeDisposable == null || mCompositeDisposable!!.isDisposed) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable?.add(disposable)
    }

    override fun onDetach() {
        mCompositeDisposable?.dispose()
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // A view without a ViewGroup parent counts as visible. The setter already refreshes, so
        // the next call finds no change and returns.
        containerVisibility = (view?.parent as? ViewGroup)?.let { it.visibility == View.VISIBLE } ?: true
        refreshVisibility()
    }

    override fun onPause() {
        super.onPause()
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
        val screenVisible = isScreenVisible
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

    private val isScreenVisible: Boolean
                get() = userVisibleHint && isResumed && containerVisibility && !isHidden
}
