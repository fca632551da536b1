/*
 * Builds the view models for the muted-users screen, wiring each one to its view and to the shared
 * dependencies. Impl passes itself to the root view model and hands the list view model one lazily
 * built MuteFactory, including that factory's mute and progress sources. Disposing the factory is
 * delegated to its MainDisposable, which also supplies the MuteFactory's child disposable.
 */
package co.cytero.videoapp.ui.viewmodel.mute.di

import co.cytero.core.ui.viewmodel.Dialog
import co.cytero.core.util.FragmentHolder
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.videoapp.ui.viewmodel.mute.MutedListRoot
import co.cytero.videoapp.ui.viewmodel.mute.MutedListRootViewModel
import co.cytero.videoapp.ui.viewmodel.mute.empty.MutedListEmpty
import co.cytero.videoapp.ui.viewmodel.mute.empty.MutedListEmptyViewModel
import co.cytero.videoapp.ui.viewmodel.mute.error.MutedListError
import co.cytero.videoapp.ui.viewmodel.mute.error.MutedListErrorViewModel
import co.cytero.videoapp.ui.viewmodel.mute.list.MutedList
import co.cytero.videoapp.ui.viewmodel.mute.list.MutedListViewModel
import co.cytero.videoapp.ui.viewmodel.mute.user.MuteFactory
import io.reactivex.disposables.Disposable

interface MutedListFactory : Disposable {

    fun createRoot(view: MutedListRoot.View): MutedListRoot.ViewModel
    fun createList(view: MutedList.View): MutedList.ViewModel
    fun createEmpty(view: MutedListEmpty.View): MutedListEmpty.ViewModel
    fun createError(view: MutedListError.View): MutedListError.ViewModel

    class Impl(
            private val fragmentHolder: FragmentHolder,
            private val dependencies: MuteDependencies,
            disposable: MainDisposable = MainDisposable()
    ) : MutedListFactory, Disposable by disposable {

        /**
         * Built on the first createList call, so fragmentHolder.fragment is read then rather than
         * at construction. Each later call reuses this instance, so every list view model shares
         * the same muteSource and muteProgressSource.
         */
        private val muteFactory: MuteFactory.Impl by lazy {
            MuteFactory.Impl(
                    dependencies,
                    disposable.newChildDisposable(),
                    Dialog.Factory.FragmentImpl(fragmentHolder.fragment)
            )
        }

        /**
         * Passes this factory itself, so the root view model receives the same instance that
         * builds its child view models.
         */
        override fun createRoot(view: MutedListRoot.View): MutedListRoot.ViewModel =
                MutedListRootViewModel(
                        view,
                        fragmentHolder,
                        this,
                        dependencies.screenAnalytics(),
                        dependencies.provideSchedulersSet())

        /**
         * muteFactory is passed along with two of its own sources, so the view model works with
         * one factory and its matching streams.
         */
        override fun createList(view: MutedList.View): MutedList.ViewModel =
                MutedListViewModel(
                        view,
                        muteFactory,
                        muteFactory.muteSource,
                        muteFactory.muteProgressSource,
                        dependencies.provideStringResources(),
                        dependencies.provideSchedulersSet())

        override fun createEmpty(view: MutedListEmpty.View): MutedListEmpty.ViewModel =
                MutedListEmptyViewModel(view)

        override fun createError(view: MutedListError.View): MutedListError.ViewModel =
                MutedListErrorViewModel(view)
    }
}
