package co.cytero.videoapp.ui.userinfo.edit.details

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface IEditDetailsPresenter : IPresenter<MainRouter> {

    fun onSaveClicked(firstName: String, lastName: String)

    fun onGenderSelected(gender: Gender)

    fun onDateChangeClicked()

    /**
     * month is zero-based, as Calendar and DatePickerDialog give it.
     */
    fun onDateSelected(year: Int, month: Int, dayOfMonth: Int)
}
