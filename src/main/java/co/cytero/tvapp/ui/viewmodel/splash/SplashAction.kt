/*
 * Enumerates splash-screen outcomes: consent prompt, opening the app, an error message, or a
 * required or recommended update.
 */
package co.cytero.tvapp.ui.viewmodel.splash

sealed class SplashAction {

    object OpenDidomi : SplashAction()

    object OpenApp : SplashAction()

    class ShowError(val resId: Int) : SplashAction()

    sealed class ForceUpdate : SplashAction() {

        object Required : ForceUpdate()

        object Recommended : ForceUpdate()
    }
}
