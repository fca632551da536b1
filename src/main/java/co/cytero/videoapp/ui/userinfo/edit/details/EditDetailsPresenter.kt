/*
 * Presenter for an edit screen covering the signed-in user's name, gender and date of birth. On
 * view creation it seeds its model from the session's user info and pushes the name, date and
 * gender to the view. Gender and date picks update the model and re-render. Save sends the typed
 * names with the model's gender and date to the repository; on a successful reply it writes those
 * same values back into the session before notifying the view. The subscription is handed to
 * disposeOnDetached.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import co.cytero.common.data.ErrorResponse
import co.cytero.common.data.IDataRepository
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.extensions.getParsedDateOfBirth
import co.cytero.videoapp.extensions.getParsedGender
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.util.DateUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.HttpException
import java.text.DateFormat
import java.util.Calendar
import javax.inject.Inject

class EditDetailsPresenter(val view: IEditDetailsView) : BasePresenter<MainRouter>(), IEditDetailsPresenter {

    @Inject
    lateinit var mDataRepository: IDataRepository

    /**
     * Follows the device's locale date settings and is used only for display; the value stored in
     * the session uses DateUtils.USER_DETAILS_DATE_FORMAT instead.
     */
    private var mDateFormat: DateFormat = android.text.format.DateFormat.getDateFormat(CyteroApplication.getInstance())

    private var mModel: EditDetailsModel

    init {
        mModel = EditDetailsModel()
        // Injection runs in init so mDataRepository is set before any view callback reaches
        // onSaveClicked; the lateinit would throw otherwise.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        val userInfo = Session.getInstance().userInfo
        if (userInfo != null) {
            mModel.mDateOfBirth = userInfo.getParsedDateOfBirth()
            mModel.mGender = userInfo.getParsedGender()

            view.refreshUserName(userInfo.firstName, userInfo.lastName)
        }
        // These run even when there is no user info, so the view receives null date and gender.
        refreshDateOfBirth()
        refreshGender()
    }

    override fun onSaveClicked(firstName: String, lastName: String) {
        view.clearError()
        view.showProgress()
        // A gender never chosen is sent as Unspecified, and that same value is what ends up in the
        // session.
        val gender = mModel.mGender ?: Gender.Unspecified

        val disposable = mDataRepository.changeUserDetailsDetails(firstName, lastName, gender, mModel.mDateOfBirth)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.success) {
                        val userInfo = Session.getInstance().userInfo
                        if (userInfo != null) {
                            userInfo.firstName = firstName
                            userInfo.lastName = lastName
                            // A missing date stays null in the session rather than being
                            // formatted.
                            userInfo.dateOfBirth = mModel.mDateOfBirth?.time?.let { DateUtils.USER_DETAILS_DATE_FORMAT.format(it) }
                            userInfo.gender = gender.apiValue

                            Session.getInstance().setUserInfo(userInfo)
                        }

                        view.showSuccess()
                        view.onDataSaved()
                        view.hideProgress()
                    } else {
                        view.showError("Failed")
                        view.hideProgress()
                    }
                }) { e ->
                    DPLog.e(e)

                    (e as? HttpException)?.response()?.errorBody()?.let {
                        // A body that is not valid JSON is logged and treated as absent, so the
                        // generic "Failed" text is shown.
                        val errorResponse = try {
                            Gson().fromJson<ErrorResponse>(it.charStream(), object : TypeToken<ErrorResponse>() {}.type)
                        } catch (parseError: JsonParseException) {
                            DPLog.e(parseError)
                            null
                        }

                        // msg wins over message when both are present.
                        view.showError(if (errorResponse == null) "Failed" else (if (errorResponse.msg == null) errorResponse.message else errorResponse.msg))
                    }
                    view.hideProgress()
                }
        disposeOnDetached(disposable)
    }

    override fun onGenderSelected(gender: Gender) {
        mModel.mGender = gender
        refreshGender()
    }

    override fun onDateChangeClicked() {
        // With no date chosen yet, the picker opens on today's date.
        view.showDatePicker(mModel.mDateOfBirth ?: Calendar.getInstance())
    }

    override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        if (mModel.mDateOfBirth == null) {
            mModel.mDateOfBirth = Calendar.getInstance()
        }
        // Calendar.set treats month as zero-based (January is 0), so the picker's month must be
        // passed in that form; the time-of-day fields are left unchanged.
        mModel.mDateOfBirth?.set(year, month, dayOfMonth)
        refreshDateOfBirth()
    }

    private fun refreshGender() {
        // The ordinal doubles as the spinner position, which works because GendersArrayAdapter
        // lists Gender.values() in declaration order.
        view.refreshGender(mModel.mGender?.selectedName, mModel.mGender?.ordinal)
    }

    private fun refreshDateOfBirth() {
        view.refreshDateOfBirth(mModel.mDateOfBirth?.let {
            mDateFormat.format(it.timeInMillis)
        })
    }
}
