package co.cytero.videoapp.ui.base

import android.content.res.Configuration

import co.cytero.videoapp.ui.IRouter

import io.reactivex.disposables.Disposable

/**
 * A screen's presenter, driven by its fragment: attached and detached with it, told when it is
 * visible, and handed the host activity's router while attached.
 */
interface IPresenter<R : IRouter> {

    /**
     * Null while no router is set, e.g. before attach or after detach.
     */
    val router: R?

    fun setRouter(router: R?)

    fun onAttached()

    fun onDetached()

    fun onViewCreated()

    /**
     * True when the presenter handled back itself.
     */
    fun onBackPressed(): Boolean

    fun onConfigurationChanged(configuration: Configuration) {
    }

    /**
     * Called on every visibility change the fragment reports.
     */
    fun onVisibilityChanged(visible: Boolean) {
    }

    fun changeVisibility(visible: Boolean)

    /**
     * Whether an overlay (e.g. the player) covers the screen.
     */
    fun changeOverlayVisibility(visible: Boolean)

    fun disposeOnConfigurationChange(disposable: Disposable)

    fun disposeOnHide(disposable: Disposable)

    fun disposeOnDetached(disposable: Disposable)
}
