/*
 * Tracks the screen, closes it on either kind of back press, and then shows the list. The content
 * is held in one swappable slot. An error from the list swaps in the error view, whose retry swaps
 * the list back in, and an empty signal swaps in the empty view. Setting the slot disposes the
 * previous content's view model and the subscriptions added to it.
 */
package co.cytero.videoapp.ui.viewmodel.mute

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.util.FragmentHolder
import co.cytero.extenstions.rx2.SwapDisposable
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.ui.viewmodel.mute.di.MutedListFactory
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel

class MutedListRootViewModel(
    private val view: MutedListRoot.View,
    private val fragmentHolder: FragmentHolder,
    private val factory: MutedListFactory,
    private val screenAnalytics: ScreenAnalytics,
    private val schedulers: SchedulersSet
) : MutedListRoot.ViewModel, ViewModel by BaseViewModel() {

    /**
     * This is a child of this view model, so disposing the root also disposes the current content.
     */
    private val contentDisposable: SwapDisposable =
        newChildSwapDisposable()

    init {
        screenAnalytics.trackScreen(Screen.MutedList)
        observeSystemUi()
        createMutedList()
    }

    private fun observeSystemUi() {
        // Events are moved to the main thread before finishing.
        this += subscribeNoErrors(
            Observable.merge(fragmentHolder.onBackPressed, view.onBackPressed)
                .observeOn(schedulers.main)
        ) {
            fragmentHolder.finish()
        }
    }

    private fun createMutedList(): Disposable = contentDisposable.set {
        factory.createList(view.createListView()).apply {
            this += subscribeNoErrors(error.observeOn(schedulers.main)) { createError() }
            this += subscribeNoErrors(empty.observeOn(schedulers.main)) { createEmpty() }
        }
    }

    private fun createEmpty() = contentDisposable.set {
        factory.createEmpty(view.createEmptyView())
    }

    private fun createError() = contentDisposable.set {
        factory.createError(view.createErrorView()).apply {
            this += subscribeNoErrors(retry.observeOn(schedulers.main)) { createMutedList() }
        }
    }
}
