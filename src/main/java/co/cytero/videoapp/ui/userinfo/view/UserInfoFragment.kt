/*
 * Shows the signed-in user's email, name, gender and birthday, and forwards edit and skip taps to
 * UserInfoPresenter, which pushes formatted values back through refreshUserInfo. Two launch flags
 * arrive in the arguments bundle built by newInstance: one reveals the skip button after sign-up,
 * the other opens the notification dialog. AppSettings switches decide whether the birthday rows,
 * the email edit control and the muted-users section appear. Opening the muted list is handled
 * here directly rather than by the presenter.
 */
package co.cytero.videoapp.ui.userinfo.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.ui.view.CyteroTextView
import co.cytero.videoapp.ui.viewmodel.mute.MutedListActivity
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.NotificationUtil
import javax.inject.Inject

class UserInfoFragment : BasePresenteredFragment<MainRouter, IUserInfoPresenter>(), IUserInfoView, View.OnClickListener {

    private lateinit var mEmail: TextView
    private lateinit var mName: TextView
    private lateinit var mGender: TextView
    private lateinit var mDateOfBirthday: TextView
    private lateinit var mBirthdayLabel: TextView
    private lateinit var mEditEmail: CyteroTextView
    private lateinit var mSkip: CyteroButton
    private lateinit var mutedUsersGroup : Group
    private lateinit var mutedUsersButton: Button
    private lateinit var profileContainer: ViewGroup

    @Inject
    lateinit var screenAnalytics: ScreenAnalytics

    /**
     * Dependencies are injected before super.onAttach, so screenAnalytics is set before
     * onVisibilityChanged can use it.
     */
    override fun onAttach(context: Context) {
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun createPresenter(): IUserInfoPresenter = UserInfoPresenter(this)

    /**
     * Only inflates and caches views; listeners and visibility rules are applied in onViewCreated,
     * once the views exist.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_info, container, false)
        mEmail = view.find(R.id.email)
        mName = view.find(R.id.name)
        mBirthdayLabel = view.find(R.id.birth_date_label)
        mDateOfBirthday = view.find(R.id.birth_date)
        mGender = view.find(R.id.gender)
        mSkip = view.find(R.id.btn_skip)
        mEditEmail = view.find(R.id.edit_email)
        mutedUsersButton = view.find(R.id.muted_users_button)
        mutedUsersGroup = view.find(R.id.muted_users_group)
        profileContainer = view.find(R.id.profile_container)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mEditEmail.setOnClickListener(this)
        // These two controls are looked up but not kept, since only their click listeners are
        // needed.
        view.findViewById<TextView>(R.id.edit_password).setOnClickListener(this)
        view.findViewById<TextView>(R.id.edit_details).setOnClickListener(this)

        if(AppSettings.hideUserProfileBirthday()) {
            mBirthdayLabel.visibility = View.GONE
            mDateOfBirthday.visibility = View.GONE
        }

        if(AppSettings.isEmailEditEnabled()) {
            mEditEmail.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE, so the hidden edit control still takes up its layout
            // space.
            mEditEmail.visibility = View.INVISIBLE
        }

        mSkip.setOnClickListener(this)
        // A missing arguments bundle or flag counts as false, so the skip button stays hidden
        // unless the screen was launched after sign-up.
        mSkip.visibility = if (arguments?.getBoolean(KEY_SIGN_UP_SUCCESS, false) == true)
            View.VISIBLE else
            View.GONE

        // The muted-users rows follow the PubNub setting; the button listener is set either way.
        mutedUsersGroup.setVisible(AppSettings.isPubNubEnabled())
        mutedUsersButton.setOnClickListener(this)

        if (arguments?.getBoolean(KEY_SHOW_NOTIFICATION_DIALOG, false) == true) {
            // Skipped when the fragment has no context.
            context?.let { NotificationUtil.showNotificationDialog(it) }
        }
    }

    override fun onClick(v: View) {
        // Edit and skip taps go to the presenter, which navigates through the router; any other id
        // does nothing.
        when (v.id) {
            R.id.edit_email -> presenter.onEditEmailClicked()
            R.id.edit_password -> presenter.onEditPasswordClicked()
            R.id.edit_details -> presenter.onEditDetailsClicked()
            R.id.btn_skip -> presenter.onSkipClicked()
            R.id.muted_users_button -> startActivity(Intent(requireContext(), MutedListActivity::class.java))
        }
    }

    /**
     * Values arrive already formatted, with "------" for missing data from the presenter, so they
     * are shown as given.
     */
    override fun refreshUserInfo(email: String, displayName: String, gender: String, dateOfBirth: String) {
        mEmail.text = email
        mName.text = displayName
        mGender.text = gender
        mDateOfBirthday.text = dateOfBirth
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Tracks the Profile screen each time the fragment becomes visible, never when it is
        // hidden.
        if (visible) {
            screenAnalytics.trackScreen(Screen.Profile)
        }
    }

    companion object {
        /**
         * Same strings as the activity's public keys but private here; the fragment reads only the
         * bundle filled by newInstance.
         */
        private const val KEY_SIGN_UP_SUCCESS = "KEY_SIGN_UP_SUCCESS"
        private const val KEY_SHOW_NOTIFICATION_DIALOG = "KEY_SHOW_NOTIFICATION_DIALOG"

        @JvmStatic
        fun newInstance(signUpSuccess: Boolean, isShowNotificationDialog: Boolean): UserInfoFragment {
            // The flags are stored in the arguments bundle, so they are still there when the
            // fragment is recreated.
            return UserInfoFragment().apply {
                arguments = Bundle()
                arguments?.putBoolean(KEY_SIGN_UP_SUCCESS, signUpSuccess)
                arguments?.putBoolean(KEY_SHOW_NOTIFICATION_DIALOG, isShowNotificationDialog)
            }
        }
    }
}
