package co.cytero.videoapp.ui.userinfo.edit.details

import co.cytero.videoapp.ui.base.IView
import java.util.Calendar

interface IEditDetailsView : IView {

    fun refreshUserName(firstName: String?, lastName: String?)

    /**
     * The formatted date, or null when none is set.
     */
    fun refreshDateOfBirth(dateOfBirth: String?)

    /**
     * The gender's name and its position in GendersArrayAdapter, both null when none is chosen.
     */
    fun refreshGender(gender: String?, position: Int?)

    fun showDatePicker(date: Calendar)

    fun clearError()

    fun showError(errorMessage: String?)

    fun showSuccess()

    fun onDataSaved()
}
