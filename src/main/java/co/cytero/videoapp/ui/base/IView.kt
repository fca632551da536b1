package co.cytero.videoapp.ui.base

/**
 * A presenter's view: what every screen offers its presenter.
 */
interface IView {

    fun showProgress()

    fun hideProgress()
}
