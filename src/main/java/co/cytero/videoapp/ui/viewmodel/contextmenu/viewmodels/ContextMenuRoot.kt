/*
 * Builds the top-level menu screen. The root view model gets a menu view model from the factory
 * and binds it to a newly created menu view. It closes the hosting activity when that menu is
 * disposed. The menu view model disposes itself on close, so closing the menu ends the activity.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.factories.ContextMenuFactory
import io.reactivex.disposables.Disposable

object ContextMenuRoot {

    interface View {

        fun close()

        fun provideMenuView(): ContextMenu.View

        class Impl(private val activityHolder: ActivityHolder) : View {
            override fun provideMenuView(): ContextMenu.View = ContextMenu.View.Impl(activityHolder)

            override fun close() {
                activityHolder.finish()
                // Finishes the activity with no exit animation, matching how show() opened it.
                activityHolder.activity.overridePendingTransition(0, 0)
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        class Impl(
            view: View,
            factory: ContextMenuFactory

        ) : BaseViewModel(), ViewModel {
            init {
                this += factory.provideMenu().also {
                    it.bind(view.provideMenuView())
                    // This runs on any disposal of the menu view model, not only after a close
                    // from the controller.
                    it += Observables.doOnDispose { view.close() }
                }
            }
        }
    }
}
