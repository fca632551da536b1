/*
 * Hosts the context menu in an activity. onInit initialises ContextMenuFactory from the app
 * component and builds the root view model through it. The returned disposable governs the
 * screen's lifetime, and disposing it resets the factory. show() starts the activity with no
 * transition animation.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.ui

import android.app.Activity
import android.content.Intent
import co.cytero.core.util.ActivityHolder
import co.cytero.di.AppComponent
import co.cytero.extenstions.rx2.Observables
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.activity.base.BaseActivity
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.ContextMenuRoot
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.ContextMenuDependencies
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.factories.ContextMenuFactory
import io.reactivex.disposables.Disposable

class ContextMenuActivity : BaseActivity(R.layout.activity_context_menu) {

    override fun onInit(activityHolder: ActivityHolder, component: AppComponent): Disposable =
        ContextMenuFactory.run {
            // The cast throws ClassCastException unless the app component also implements
            // ContextMenuDependencies.
            init(component as ContextMenuDependencies)
            instance.provideRoot(ContextMenuRoot.View.Impl(activityHolder))
        }.also {
            // Ties ContextMenuFactory.clear() to disposal of the root, so the factory is reset
            // whenever this screen's disposable is disposed.
            it += Observables.doOnDispose { ContextMenuFactory.clear() }
        }

    companion object {
        @JvmStatic
        fun show(activity: Activity) {
            activity.startActivity(Intent(activity, ContextMenuActivity::class.java))
            // Zero resource ids turn off the activity transition animation.
            activity.overridePendingTransition(0, 0)
        }
    }
}
