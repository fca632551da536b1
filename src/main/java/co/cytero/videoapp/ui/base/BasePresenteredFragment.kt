/*
 * Fragment base that owns a presenter and ties it to the view's lifetime. The presenter attaches
 * and gets its router in onViewCreated, and detaches in onDestroyView. Visibility, back presses,
 * configuration changes and toolbar clicks from MainActivity are passed on to it.
 */
package co.cytero.videoapp.ui.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.IRouterActivity
import co.cytero.videoapp.viewmodels.ToolbarViewModel

abstract class BasePresenteredFragment<R : IRouter, T : IPresenter<R>> : BaseFragment(), IView {

    private var mPresenter: T? = null

    val presenter: T
        get() {
            if (mPresenter == null) {
                mPresenter = createPresenter()
            }
            return mPresenter!!
        }

    abstract fun createPresenter(): T

    override fun onDestroyView() {
        // BaseFragment disposes its own subscriptions first; then the presenter drops its
        // attached, shown and configuration subscriptions.
        super.onDestroyView()
        presenter.onDetached()
        presenter.setRouter(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onAttached()

        val activity = activity

        // A null router leaves the presenter's router as it was.
        if (activity is IRouterActivity<*>) {
            (activity.router as? R)?.let { presenter.setRouter(it) }
        }

        if (activity is MainActivity) {
            val viewModel = ViewModelProviders.of(activity).get<ToolbarViewModel>(ToolbarViewModel::class.java)
            presenter.disposeOnDetached(viewModel.onToolbarViewClicked().subscribe{this.onToolbarViewClicked(it)})
        }

        // Runs last, so the presenter already has its router and toolbar subscription in place.
        presenter.onViewCreated()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        presenter.changeVisibility(visible)
    }

    /**
     * Returns what the presenter decides; BasePresenter answers false.
     */
    fun onBackPressed(): Boolean {
        return presenter.onBackPressed()
    }

    override fun showProgress() {}

    override fun hideProgress() {}

    open fun onToolbarViewClicked(viewId: Int){}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.onConfigurationChanged(newConfig)
    }
}
