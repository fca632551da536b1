/*
 * Presents a context menu as a leanback guided-step panel and acts as the View side of
 * ContextMenu. onViewCreated builds a view model from the app component's controller and
 * schedulers and binds it to this fragment. The view model then calls showItems and dismiss, while
 * the fragment pushes clicks to itemClicked and back presses to dismissed. Only titled items
 * become actions, and each action carries its ContextItem back when clicked.
 */
package co.cytero.tvapp.ui.contextmenu

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction

import co.cytero.extenstions.rx2.plusAssign
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.ContextMenu

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class ContextMenuGuidedFragment : GuidedStepSupportFragment(), ContextMenu.View {
    override val dismissed = PublishSubject.create<Unit>()
    /**
     * Neither stream ever emits, so this view reports no visibility or orientation changes.
     */
    override val visible: Observable<Boolean> = Observable.empty()
    override val orientationChanged: Observable<Unit> = Observable.empty()
    override val itemClicked = PublishSubject.create<ContextItem>()
    private val disposables = CompositeDisposable()
    /**
     * Enabled from creation, so it takes back presses as soon as it is registered.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            dismissed.onNext(Unit)
        }
    }


    companion object {
        @JvmStatic
        fun newInstance() = ContextMenuGuidedFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Removed in dismiss() or when this fragment is destroyed; while started, every back press goes to dismissed.
        activity?.onBackPressedDispatcher?.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val di = CyteroApplication.getInstance().appComponent
        ContextMenu.ViewModel.Impl(
            controller = di.provideContextMenuController(),
            schedulers = di.provideSchedulersSet()
        ).let {
            it.bind(this)
            // Held in disposables so the view model is disposed in onDestroy.
            disposables += it
        }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onProvideTheme(): Int {
        return R.style.TvGuidedPanelTheme
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        super.onGuidedActionClicked(action)
        if (action is ContextGuideAction) {
            itemClicked.onNext(action.item)
        }
    }

    override fun showItems(items: List<ContextItem>) {
        // Items that are not TitledItem are dropped, since only a TitledItem provides a title to
        // show.
        setActions(
            items.filterIsInstance<TitledItem>()
                .map {
                    ContextGuideAction.Builder(requireContext())
                        .item(it)
                        .title(it.title)
                        .enabled(true)
                        .focusable(true)
                        .build()
                }
        )
    }

    /**
     * This view has no progress indicator, so these calls are ignored.
     */
    override fun setProgressVisibility(progress: Boolean) = Unit

    override fun dismiss() {
        // This only stops intercepting back presses; the fragment is not removed here, so later
        // presses go to the dispatcher's other handlers.
        backPressedCallback.remove()
    }

    private class ContextGuideAction(
        val item: ContextItem
    ) : GuidedAction() {
        class Builder(context: Context) : GuidedAction.Builder(context) {
            private var contextItem: ContextItem? = null
            fun item(quality: ContextItem): Builder {
                contextItem = quality
                return this
            }

            // Without an item a plain GuidedAction is built
            override fun build(): GuidedAction {
                // applyValues runs on whichever action was created, so both kinds get the
                // builder's title and flags.
                return (contextItem
                    ?.let { ContextGuideAction(it) }
                    ?: GuidedAction.Builder(context).build())
                    .also { applyValues(it) }
            }
        }
    }
}
