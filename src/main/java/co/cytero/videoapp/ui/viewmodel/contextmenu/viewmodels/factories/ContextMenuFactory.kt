/*
 * Provides context-menu view models through one shared factory, which must be created with init
 * before instance is read. init builds the implementation only when none exists, and clear removes
 * it. The implementation caches a single menu view model. Building a root empties that cache.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.factories

import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.ContextMenu
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.ContextMenuRoot
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.ContextMenuDependencies

interface ContextMenuFactory {

    fun provideMenu(): ContextMenu.ViewModel
    fun provideRoot(view: ContextMenuRoot.View): ContextMenuRoot.ViewModel

    companion object {

        private var _instance: ContextMenuFactory? = null
        val instance: ContextMenuFactory
            get() = _instance ?: throw IllegalStateException(
                "Call #init method on $this first."
            )

        internal fun init(dependencies: ContextMenuDependencies) {
            // Later calls are ignored while an instance exists, even if they pass different
            // dependencies.
            if (_instance == null) _instance = Impl(dependencies)
        }

        internal fun clear() {
            _instance = null
        }
    }

    private class Impl(private val dependencies: ContextMenuDependencies) : ContextMenuFactory {

        /**
         * This is null until the first provideMenu call, and it becomes null again after each
         * provideRoot call.
         */
        private var menu: ContextMenu.ViewModel? = null

        override fun provideMenu(): ContextMenu.ViewModel {
            // The menu view model is built on first request and then reused until the next root
            // is built.
            return menu ?: ContextMenu.ViewModel.Impl(
                controller = dependencies.provideContextMenuController(),
                schedulers = dependencies.provideSchedulersSet()
            ).also { menu = it }
        }

        /**
         * Each call builds a new root that reaches a fresh menu through this factory.
         */
        override fun provideRoot(view: ContextMenuRoot.View): ContextMenuRoot.ViewModel =
            ContextMenuRoot.ViewModel.Impl(
                view = view,
                factory = this.also { menu = null }
            )
    }
}
