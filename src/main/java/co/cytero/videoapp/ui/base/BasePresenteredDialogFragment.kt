/*
 * Dialog fragment base that owns a presenter and keeps it in step with the dialog's lifecycle. The
 * presenter is created on first use and attached with the activity's router in onAttach. It is
 * told of visibility changes from BaseDialogFragment and is detached, with its router cleared, in
 * onDetach. The class also sizes the dialog window and shows a non-cancelable progress dialog for
 * showProgress.
 */
package co.cytero.videoapp.ui.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.lifecycle.ViewModelProviders

import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.IRouterActivity
import co.cytero.videoapp.viewmodels.ToolbarViewModel

abstract class BasePresenteredDialogFragment<R : IRouter, T : IPresenter<R>> : BaseDialogFragment(), IView {

    private var mPresenter: T? = null

    /**
     * Calls createPresenter only on the first read and returns that same instance afterwards.
     */
    val presenter: T
        get() {
            if (mPresenter == null) {
                mPresenter = createPresenter()
            }
            return mPresenter!!
        }

    private var progressDialog: Dialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching here, not in onViewCreated, ties the presenter's subscriptions to attach and
        // detach.
        presenter.onAttached()

        val activity = activity

        if (activity is IRouterActivity<*>) {
            presenter.setRouter(activity.router as R)
        }

        if (activity is MainActivity) {
            val viewModel = ViewModelProviders.of(activity).get<ToolbarViewModel>(ToolbarViewModel::class.java)
            // Held in the presenter's detached disposables, so toolbar clicks stop reaching this
            // dialog at onDetach.
            presenter.disposeOnDetached(viewModel.onToolbarViewClicked().subscribe{this.onToolbarViewClicked(it)})
        }
    }

    open fun onToolbarViewClicked(viewId: Int){}

    abstract fun createPresenter(): T

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // Full width and content height, and the window resizes when the soft keyboard opens.
            dialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDetach() {
        // The progress dialog is not cancelable, so only hideProgress dismisses it; this runs
        // before the reference is dropped.
        hideProgress()
        progressDialog = null
        super.onDetach()
        presenter.onDetached()
        presenter.setRouter(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onViewCreated()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // The base already combines the hint, resumed state, container visibility and hidden flag.
        presenter.changeVisibility(visible)
    }

    override fun showProgress() {
        // A second call while one is showing reuses it; with no context, nothing is shown.
        if (progressDialog == null || !progressDialog!!.isShowing) {
            context?.run {
                progressDialog = Dialog(this).apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(co.cytero.videoapp.R.layout.progress_dialog)
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setCancelable(false)
                    show()
                }
            }
        }
    }

    override fun hideProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }
}
