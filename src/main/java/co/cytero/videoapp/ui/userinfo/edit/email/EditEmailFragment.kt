/*
 * A dialog screen where the user changes their account email, passing the typed values to an
 * EditEmailPresenter that it creates for itself. The text views are bound in onCreateView. Tapping
 * save hides the keyboard and forwards the raw field text to the presenter. The presenter reports
 * back through the IEditEmailView callbacks: it fills in the current email, sets or clears the
 * error line, and calls onDataSaved, which closes the dialog. Analytics are injected on attach and
 * record a screen view each time the dialog becomes visible.
 */
package co.cytero.videoapp.ui.userinfo.edit.email

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.extenstions.ViewUtils
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredDialogFragment
import co.cytero.videoapp.util.Utils
import javax.inject.Inject

class EditEmailFragment : BasePresenteredDialogFragment<MainRouter,IEditEmailPresenter>(),
    IEditEmailView, View.OnClickListener {
    /**
     * Receives the session's current email through refreshCurrentEmail; nothing else writes it.
     */
    private lateinit var mCurrentEmail: TextView
    private lateinit var mEmail: TextView
    private lateinit var mRetypeEmail: TextView
    private lateinit var mPassword: TextView
    /**
     * The one error line; showError fills it in and clearError empties it before each save
     * request.
     */
    private lateinit var mError: TextView

    @Inject
    lateinit var screenAnalytics: ScreenAnalytics

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so screenAnalytics is set before any later callback
        // reads it; reading an unset lateinit throws.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun createPresenter(): IEditEmailPresenter {
        return EditEmailPresenter(this)
    }

    /**
     * The lateinit views are assigned only here, so view callbacks that arrive before this point
     * would throw on access.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_change_email, container, false)
        mCurrentEmail = ViewUtils.find(view, R.id.current_email)
        mEmail = ViewUtils.find(view, R.id.email)
        mRetypeEmail = ViewUtils.find(view, R.id.retype_email)
        mPassword = ViewUtils.find(view, R.id.password)
        mError = ViewUtils.find(view, R.id.error)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The save button is looked up rather than stored, since it is only needed here to attach
        // the listener.
        view.findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_save -> {
                // Both calls are null-safe, so the keyboard is hidden only when the view exists
                // and holds a focused child.
                view?.findFocus()?.let { focused -> Utils.hideKeyboard(focused) }
                // Field text goes through untrimmed, so a value of spaces counts as non-empty in
                // the presenter's checks.
                presenter.onSaveClicked(mEmail.text.toString(), mRetypeEmail.text.toString(), mPassword.text.toString())
            }
        }
    }

    override fun refreshCurrentEmail(email: String) {
        mCurrentEmail.text = email
    }

    override fun clearError() {
        mError.text = ""
    }

    override fun showError(errorMessage: String?) {
        // The error color is applied again on every call, so the line is always red whenever it
        // shows an error.
        mError.setTextColor(resources.getColor(R.color.error))
        mError.text = errorMessage
    }

    override fun onDataSaved() {
        // Called only after the server reports success, so a failed save leaves the dialog open
        // with its fields intact.
        dismiss()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Only the change to visible is tracked, so hiding the dialog records nothing.
        if (visible) {
            screenAnalytics.trackScreen(Screen.ProfileEdit.Email)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): EditEmailFragment {
            return EditEmailFragment()
        }
    }

}
