package co.cytero.videoapp.ui.userinfo.view

import co.cytero.videoapp.ui.base.IView

interface IUserInfoView : IView {

    /**
     * Every value is display text; the presenter puts a placeholder in for a missing one.
     */
    fun refreshUserInfo(email: String, displayName: String, gender: String, dateOfBirth: String)
}
