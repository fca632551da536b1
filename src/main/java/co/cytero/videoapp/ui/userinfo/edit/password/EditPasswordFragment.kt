/*
 * Shows a dialog where the user types the current and a new password, with one checkbox that masks
 * or unmasks both fields together. Views are bound in onCreateView and listeners attached in
 * onViewCreated, so the lateinit fields are set before any listener reads them. A save click
 * passes the field text to the presenter from createPresenter, which answers through clearError,
 * showError and onDataSaved.
 */
package co.cytero.videoapp.ui.userinfo.edit.password

import android.content.Context
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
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
import kotlin.jvm.JvmStatic

class EditPasswordFragment : BasePresenteredDialogFragment<MainRouter, IEditPasswordPresenter>(), IEditPasswordView, View.OnClickListener {

    private lateinit var mCurrentPassword: EditText
    private lateinit var mNewPassword: EditText
    private lateinit var mError: TextView
    private lateinit var showPasswordsButton: CheckBox

    @Inject lateinit var screenAnalytics: ScreenAnalytics

    override fun onAttach(context: Context)
    {
        // Fills screenAnalytics here; reading it in onVisibilityChanged before injection would
        // throw for an unset lateinit property.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun createPresenter(): IEditPasswordPresenter
    {
        // The presenter keeps this fragment as its view, so its callbacks land on the methods
        // below.
        return EditPasswordPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view: View = inflater.inflate(R.layout.fragment_user_change_password, container, false)
        mCurrentPassword = ViewUtils.find<EditText>(view, R.id.current_password)
        mNewPassword = ViewUtils.find<EditText>(view, R.id.new_password)
        mError = ViewUtils.find<TextView>(view, R.id.error)
        showPasswordsButton = ViewUtils.find<CheckBox>(view, R.id.show_passwords)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        val save: TextView = view.findViewById<TextView>(R.id.btn_save)
        save.setOnClickListener(this)
        // The isChecked argument is unused; togglePassword reads the checkbox itself, so both
        // fields always follow its current state.
        showPasswordsButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean)
            {
                togglePassword(mCurrentPassword)
                togglePassword(mNewPassword)
            }
        })
    }


    // Switches between plain and masked text while keeping the cursor position
    private fun togglePassword(inputField: EditText)
    {
        // Changing the transformation method can move the cursor, so the selection end is saved
        // first; it is -1 when the field has no selection.
        val position: Int = inputField.getSelectionEnd()
        if (showPasswordsButton.isChecked())
        {
            inputField.setTransformationMethod(null)
        }
        else
        {
            inputField.setTransformationMethod(PasswordTransformationMethod.getInstance())
        }
        // Skips restoring when no cursor position was recorded.
        if (position >= 0)
        {
            inputField.setSelection(position)
        }
    }

    override fun onClick(v: View)
    {
        // Only the save button is registered with this listener, but the id is still checked.
        if (v.getId() == R.id.btn_save)
        {
            // The fragment view or its focused child may be null, in which case the keyboard step
            // is skipped.
            view?.findFocus()?.let { Utils.hideKeyboard(it) }
            // Text is sent untrimmed; the empty check happens in the presenter.
            presenter.onSaveClicked(mCurrentPassword.getText().toString(), mNewPassword.getText().toString())
        }
    }

    override fun clearError()
    {
        mError.setText("")
    }

    override fun showError(errorMessage: String?)
    {
        mError.setTextColor(resources.getColor(R.color.error))
        mError.setText(errorMessage)
    }

    override fun onDataSaved()
    {
        // Called only after the presenter sees a successful save, and closes the dialog.
        dismiss()
    }

    override fun onVisibilityChanged(visible: Boolean)
    {
        super.onVisibilityChanged(visible)
        if (visible)
        {
            // A screen event is recorded each time the dialog becomes visible, not when it hides.
            screenAnalytics.trackScreen(Screen.ProfileEdit.Password)
        }
    }

    companion object {

        @JvmStatic fun newInstance(): EditPasswordFragment
        {
            return EditPasswordFragment()
        }
    }
}
