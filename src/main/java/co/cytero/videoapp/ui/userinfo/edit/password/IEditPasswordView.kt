package co.cytero.videoapp.ui.userinfo.edit.password

import co.cytero.videoapp.ui.base.IView

interface IEditPasswordView : IView {

    fun clearError()

    fun showError(errorMessage: String?)

    /**
     * The new password is saved; the screen closes.
     */
    fun onDataSaved()
}
