package co.cytero.videoapp.ui.userinfo.edit.email

import co.cytero.videoapp.ui.base.IView

interface IEditEmailView : IView {

    fun refreshCurrentEmail(email: String)

    fun clearError()

    fun showError(errorMessage: String?)

    /**
     * The new email is saved; the screen closes.
     */
    fun onDataSaved()
}
