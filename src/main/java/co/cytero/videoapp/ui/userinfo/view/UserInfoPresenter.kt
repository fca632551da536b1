/*
 * Feeds the profile view from the session: while attached it listens for user info changes on the
 * main thread, turns each update into four display strings and passes them to refreshUserInfo.
 * Edit taps open the email, password or details dialogs through the router, and skip asks the
 * router to go back. Router calls do nothing while the router is null.
 */
package co.cytero.videoapp.ui.userinfo.view

import co.cytero.common.cache.ICacheRepository
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.extensions.parsedDateOfBirth
import co.cytero.videoapp.extensions.parsedGender
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsFragment
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailFragment
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.DateFormat
import javax.inject.Inject

class UserInfoPresenter(val view: IUserInfoView) : BasePresenter<MainRouter>(), IUserInfoPresenter {

    @Inject
    lateinit var cacheRepository: ICacheRepository

    private lateinit var mDateFormat: DateFormat

    init {
        // Locale-aware short date format taken from the application context, created once and
        // reused for every update.
        mDateFormat = android.text.format.DateFormat.getDateFormat(CyteroApplication.getInstance())
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onAttached() {
        super.onAttached()
        // Each emission builds the strings, replacing a null or empty value with "------"; for
        // example, an empty displayName and no parsed birth date give "------" for both.
        val disposable = Session.getInstance().onUserInfoChanged().observeOn(AndroidSchedulers.mainThread()).subscribe {
            var email = it.email ?: "------"
            var displayName = it.displayName
            displayName = if (displayName == null || displayName.isEmpty()) "------" else displayName
            var gender = it.parsedGender.selectedName
            gender = if (gender.isEmpty()) "------" else gender
            var birthday = "------"
            if (it.parsedDateOfBirth != null) {
                birthday = mDateFormat.format(it.parsedDateOfBirth?.timeInMillis)
            }

            view.refreshUserInfo(email, displayName, gender, birthday)
        }

        // Ties the subscription to the attach lifetime, so no updates reach the view after
        // detaching.
        disposeOnDetached(disposable);
    }


    override fun onEditEmailClicked() {
        router?.replaceToFragment(EditEmailFragment.newInstance())
    }

    override fun onEditPasswordClicked() {
        router?.replaceToFragment(EditPasswordFragment.newInstance())
    }

    override fun onEditDetailsClicked() {
        router?.replaceToFragment(EditDetailsFragment.newInstance())
    }

    override fun onSkipClicked() {
        router?.executeBackAction()
    }

}
