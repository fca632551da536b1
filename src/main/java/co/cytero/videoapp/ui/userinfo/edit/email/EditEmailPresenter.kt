/*
 * Validates the email change form and sends the change to the data repository, reporting each
 * outcome back to the view. The repository is injected when the presenter is constructed. On
 * screen creation the current email is copied from the session into the view. A save goes through
 * checkInputData first and then through a request observed on the main thread. On success the
 * session email is updated, a toast is shown and the view is told to close. HTTP failures have
 * their error body parsed into an ErrorResponse to find a message, and the subscription is handed
 * to disposeOnDetached.
 */
package co.cytero.videoapp.ui.userinfo.edit.email

import co.cytero.common.data.ErrorResponse
import co.cytero.common.data.IDataRepository
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import retrofit2.HttpException

/**
 * Every result, error and progress change is sent to this view.
 */
class EditEmailPresenter(val view: IEditEmailView): BasePresenter<MainRouter>(),
    IEditEmailPresenter {

    @Inject
    lateinit var mDataRepository: IDataRepository

    init {
        // Injection runs inside init, so mDataRepository is set before onSaveClicked can be
        // called.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        val userInfo = Session.getInstance().userInfo
        // With no logged-in user info, the current email view keeps its layout default.
        if (userInfo != null) {
            val email = userInfo.email
            view.refreshCurrentEmail(email)
        }
    }

    override fun onSaveClicked(email: String, retypeEmail: String, password: String) {
        if (checkInputData(email, retypeEmail, password)) {
            view.clearError()
            // The error line is cleared before progress is shown, so an error left from an earlier
            // attempt disappears as soon as a valid request starts.
            view.showProgress()
            // Only email and password are sent; retypeEmail is used only for the local match
            // check.
            val disposable = mDataRepository.changeEmail(email, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { changeEmailResponse ->
                        if (changeEmailResponse.success) {
                            // The session is updated only when the response flags success. A false
                            // flag reaches the view only as hidden progress.
                            Session.getInstance().saveNewEmail(email)
                            Utils.showStyledToast(CyteroApplication.getInstance().getString(R.string.change_email_successfully_changed))
                            view.onDataSaved()
                        }
                        // Progress is hidden whether or not success was flagged.
                        view.hideProgress()
                    },
                    { throwable ->
                        DPLog.e(throwable)
                        // Only HTTP errors can produce a message; any other throwable is just
                        // logged before progress is hidden.
                        if (throwable is HttpException) {
                            // When the response or its error body is null, no message is shown.
                            throwable.response()?.errorBody()?.let { body ->
                                try {
                                    // For example, a body whose JSON carries msg shows that text,
                                    // while a body without msg, or malformed JSON caught below,
                                    // shows "Failed".
                                    Gson().fromJson<ErrorResponse>(
                                        body.charStream(),
                                        object : TypeToken<ErrorResponse>() {}.type
                                    )
                                } catch (e: JsonParseException) {
                                    DPLog.e(e)
                                    null
                                }.let { errorResponse ->
                                    view.showError(errorResponse?.msg ?: "Failed")
                                }
                            }
                        }
                        view.hideProgress()
                    })
            // The subscription is registered with disposeOnDetached from BasePresenter rather than
            // kept in a field.
            disposeOnDetached(disposable)
        }
    }

    private fun checkInputData(email: String, retypeEmail: String, password: String): Boolean {
        if (email.isEmpty() || retypeEmail.isEmpty() || password.isEmpty()) {
            view.showError(CyteroApplication.getInstance().getString(R.string.change_email_all_fields_required))
            return false
        }
        if (email != retypeEmail) {
            view.showError(CyteroApplication.getInstance().getString(R.string.change_email_email_dont_match))
            return false
        }
        // Reaching here means all three fields are non-empty and both emails are identical.
        return true
    }
}
