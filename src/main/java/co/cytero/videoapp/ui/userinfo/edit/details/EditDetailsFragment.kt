/*
 * Form side of a view and presenter pair: it inflates the details form, passes taps, spinner picks
 * and date picks to the presenter, and draws whatever the presenter sends back through the
 * IEditDetailsView methods. It keeps only view references, found in onCreateView and used by the
 * refresh methods afterwards. Order matters: onAttach injects analytics before super, onCreateView
 * must run before any refresh call touches the lateinit views, and the spinner is wired before
 * super.onViewCreated. Two arguments, written only by the two-argument newInstance, choose whether
 * saving closes the activity and what colour fills the background.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.extenstions.find
import co.cytero.extenstions.hideKeyboard
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredDialogFragment
import java.util.Calendar
import javax.inject.Inject

/**
 * Edits the profile's name, date of birth and gender. Shown as a dialog from the profile, or as the
 * whole screen of EditDetailsActivity, which it closes once the details are saved.
 */
class EditDetailsFragment : BasePresenteredDialogFragment<MainRouter, IEditDetailsPresenter>(),
    IEditDetailsView, View.OnClickListener {

    /**
     * These are lateinit, so any refresh call that comes before onCreateView throws instead of
     * drawing.
     */
    private lateinit var mFirstName: EditText
    private lateinit var mLastName: EditText
    private lateinit var mDateOfBirth: TextView
    private lateinit var mGender: TextView
    private lateinit var mGenderSpinner: Spinner
    private lateinit var mError: TextView

    /**
     * Set by the app component in onAttach and read in onVisibilityChanged.
     */
    @Inject
    lateinit var screenAnalytics: ScreenAnalytics

    override fun onAttach(context: Context) {
        // Injects before super.onAttach, so screenAnalytics is already set when the base class's
        // attach steps run.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    /**
     * The presenter is built with this fragment as its view.
     */
    override fun createPresenter(): IEditDetailsPresenter = EditDetailsPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_change_details, container, false)
        mFirstName = view.find(R.id.first_name)
        mLastName = view.find(R.id.last_name)
        mDateOfBirth = view.find(R.id.birth_date)
        mGender = view.find(R.id.gender)
        mGenderSpinner = view.find(R.id.gender_spinner)
        mError = view.find(R.id.error)
        // The key is checked because getInt gives 0 for a missing key, and 0 is a transparent
        // colour; without the key the layout's own background stays.
        arguments?.takeIf { it.containsKey(KEY_BACKGROUND_COLOR) }?.let {
            view.setBackgroundColor(it.getInt(KEY_BACKGROUND_COLOR))
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The spinner is set up before super, whose presenter.onViewCreated selects the saved gender.
        mGenderSpinner.adapter = GendersArrayAdapter(view.context)
        mGenderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, item: View?, position: Int, id: Long) {
                // Spinner positions map to Gender by ordinal, so the adapter must list genders in
                // enum order; for example, position 1 is Male.
                presenter.onGenderSelected(Gender.values()[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        mDateOfBirth.setOnClickListener(this)
        view.find<View>(R.id.btn_save).setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.birth_date -> presenter.onDateChangeClicked()
            R.id.btn_save -> {
                // Hides the keyboard from whichever field has focus; with no focused view nothing
                // happens.
                view?.findFocus()?.hideKeyboard()
                // The names go as typed, untrimmed; gender and date have already reached the
                // presenter through onGenderSelected and onDateSelected.
                presenter.onSaveClicked(mFirstName.text.toString(), mLastName.text.toString())
            }
        }
    }

    override fun refreshUserName(firstName: String?, lastName: String?) {
        mFirstName.setText(firstName)
        mLastName.setText(lastName)
    }

    override fun refreshDateOfBirth(dateOfBirth: String?) {
        mDateOfBirth.text = dateOfBirth
    }

    override fun refreshGender(gender: String?, position: Int?) {
        mGender.text = gender
        // A null position leaves the spinner as it is, and an equal one is not selected again, so
        // the spinner is only moved when it shows a different gender.
        if (position != null && mGenderSpinner.selectedItemPosition != position) {
            mGenderSpinner.setSelection(position)
        }
    }

    /**
     * Opens at the given date; dates after today can't be picked.
     */
    override fun showDatePicker(date: Calendar) {
        // The picker's month is zero-based like Calendar.MONTH, so values pass through unchanged
        // both ways; March goes in and comes back as 2.
        DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth -> presenter.onDateSelected(year, month, dayOfMonth) },
            date.get(Calendar.YEAR),
            date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH)
        ).apply {
            datePicker.maxDate = System.currentTimeMillis()
            show()
        }
    }

    override fun clearError() {
        // Only the text is cleared; the colour set by showError stays.
        mError.text = ""
    }

    override fun showError(errorMessage: String?) {
        // The error colour is set on every call, so the message shows in it whatever colour the
        // view had before.
        mError.setTextColor(ContextCompat.getColor(requireContext(), R.color.error))
        mError.text = errorMessage
    }

    override fun showSuccess() {
        Toast.makeText(requireContext(), R.string.edit_details_saved, Toast.LENGTH_SHORT).show()
    }

    /**
     * In EditDetailsActivity the activity's back closes it; as a dialog, the dialog closes.
     */
    override fun onDataSaved() {
        // The one-argument newInstance sets no arguments, so null compares unequal to true and the
        // dialog is dismissed.
        if (arguments?.getBoolean(KEY_CLOSE_ACTIVITY, false) == true) {
            // Closes through the activity's back handling, so whatever that does on back applies
            // here too.
            activity?.onBackPressed()
        } else {
            dismiss()
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // Tracked each time the screen becomes visible, not once per creation.
            screenAnalytics.trackScreen(Screen.ProfileEdit.Details)
        }
    }

    companion object {
        private const val KEY_CLOSE_ACTIVITY = "KEY_CLOSE_ACTIVITY"
        private const val KEY_BACKGROUND_COLOR = "KEY_BACKGROUND_COLOR"

        /**
         * The dialog shown from the profile.
         */
        @JvmStatic
        fun newInstance(): EditDetailsFragment = EditDetailsFragment()

        /**
         * closeActivity: saving closes the hosting activity; backgroundColor fills the screen.
         */
        @JvmStatic
        fun newInstance(closeActivity: Boolean, backgroundColor: Int): EditDetailsFragment =
            EditDetailsFragment().apply {
                // Both values are always written, so a caller of this form always sets a
                // background colour, since containsKey is then true.
                arguments = Bundle().apply {
                    putBoolean(KEY_CLOSE_ACTIVITY, closeActivity)
                    putInt(KEY_BACKGROUND_COLOR, backgroundColor)
                }
            }
    }
}
