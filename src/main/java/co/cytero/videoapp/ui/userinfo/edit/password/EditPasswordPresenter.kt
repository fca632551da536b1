/*
 * Checks that both password strings are non-empty, then asks the data repository to change the
 * password and turns the outcome into view calls. Results are observed on the Android main thread
 * because every callback touches views, and the subscription goes to disposeOnDetached.
 */
package co.cytero.videoapp.ui.userinfo.edit.password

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

class EditPasswordPresenter(val view: IEditPasswordView) : BasePresenter<MainRouter>(), IEditPasswordPresenter {

    @Inject
    lateinit var mDataRepository: IDataRepository

    init
    {
        // Injection runs in init so mDataRepository is set before the first onSaveClicked.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onSaveClicked(currentPassword: String, newPassword: String)
    {
        // When validation fails, checkInputData has already shown the error and no request is
        // made.
        if (checkInputData(currentPassword, newPassword))
        {
            view.clearError()
            view.showProgress()
            disposeOnDetached(mDataRepository.changePassword(currentPassword, newPassword).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response.success)
                        {
                            // Reached only when the response reports success; otherwise progress
                            // is hidden and the dialog stays open with no message.
                            Session.getInstance().saveNewPassword(newPassword)
                            Utils.showStyledToast(CyteroApplication.getInstance().getString(R.string.change_password_successfully_changed))
                            view.onDataSaved()
                        }
                        view.hideProgress()
                    }, { e ->
                        DPLog.e(e)

                        // Only an HttpException with a non-null error body shows a message; any
                        // other error is just logged before progress is hidden.
                        when (e) {
                            is HttpException -> e.response()?.errorBody()?.let {
                                val errorResponse: ErrorResponse? = try {
                                    // A body that is not valid JSON throws JsonParseException and
                                    // yields null, which leads to the fallback text.
                                    Gson().fromJson<ErrorResponse>(it.charStream(), object : TypeToken<ErrorResponse?>(){}.type)
                                } catch (parseError: JsonParseException) {
                                    DPLog.e(parseError)
                                    null
                                }
                                // Prefers msg, then message, and uses "Failed" when parsing gave
                                // null; a body {"message":"Wrong password"} with no msg shows
                                // "Wrong password".
                                val msg = errorResponse?.msg ?: if (errorResponse != null) errorResponse.message else "Failed"
                                view.showError(msg)
                            }
                        }
                        view.hideProgress()
                    }))
        }
    }

    private fun checkInputData(currentPassword: String, newPassword: String): Boolean
    {
        // Only emptiness is checked, so a password of spaces such as "  " passes.
        if (currentPassword.length == 0 || newPassword.length == 0)
        {
            view.showError(CyteroApplication.getInstance().getString(R.string.change_password_all_fields_required))
            return false
        }
        return true
    }
}
