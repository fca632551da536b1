/*
 * Connects a Leanback BrowseSupportFragment's headers panel to a view model. View.Impl turns the
 * fragment's header transition callbacks into Start and End events and passes state changes
 * through to the fragment; with a null fragment every call does nothing and no events are emitted.
 * ViewModel.Impl shares that one event stream. It turns End events into Visibility, optionally
 * disables the headers once they close, and finishes the activity on Back while the headers count
 * as shown. Disposing the view model calls view.destroy.
 */
package co.cytero.tvapp.ui.viewmodel.leftMenu

import androidx.leanback.app.BrowseSupportFragment

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.FragmentHolder
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.BaseBrowseSupportFragment

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object LeftMenu {

    interface View {
        fun setHeadersBackPressedEnabled(isEnabled: Boolean)
        fun setHidden()
        fun setGone()
        fun startTransition(isHeadersVisible: Boolean)
        val transitionStatus: Observable<Transition>
        fun destroy()

        /**
         * Both subclasses carry the withHeaders flag from the listener callback that produced
         * them.
         */
        sealed class Transition {
            abstract val isHeadersVisible: Boolean
            data class Start(override val isHeadersVisible: Boolean) : Transition()
            data class End(override val isHeadersVisible: Boolean) : Transition()
        }

        class Impl(private val fragment: BaseBrowseSupportFragment?) : View {
            /**
             * Each subscription adds its own listener to the fragment, and cancelling that
             * subscription removes it.
             */
            override val transitionStatus: Observable<Transition> = Observable.create<Transition> { emitter ->
                val listener = object : BrowseSupportFragment.BrowseTransitionListener() {
                    override fun onHeadersTransitionStart(withHeaders: Boolean) {
                        emitter.onNext(Transition.Start(withHeaders))
                    }

                    override fun onHeadersTransitionStop(withHeaders: Boolean) {
                        emitter.onNext(Transition.End(withHeaders))
                    }
                }
                fragment?.addTransitionListener(listener)
                emitter.setCancellable {
                    fragment?.removeTransitionListener(listener)
                }
            }

            override fun setHidden() {
                fragment?.setHeadersState(BrowseSupportFragment.HEADERS_HIDDEN)
            }

            override fun setGone() {
                fragment?.setHeadersState(BrowseSupportFragment.HEADERS_DISABLED)
            }

            override fun startTransition(isHeadersVisible: Boolean) {
                fragment?.startHeadersTransition(isHeadersVisible)
            }

            /**
             * Controls whether the fragment itself answers Back with a headers transition.
             */
            override fun setHeadersBackPressedEnabled(isEnabled: Boolean) {
                fragment?.setHeadersTransitionOnBackEnabled(isEnabled)
            }

            /**
             * Only turns Back-driven header transitions back on; the fragment is left alone
             * otherwise.
             */
            override fun destroy() {
                setHeadersBackPressedEnabled(true)
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        val visibility: Observable<Visibility>
        fun show()

        enum class Visibility {
            Visible,
            Gone
        }

        class Impl(
            private val view: LeftMenu.View,
            fragmentHolder: FragmentHolder,
            disableHeader: Boolean = true
        ) : BaseViewModel(), LeftMenu.ViewModel {

            /**
             * share lets the subscriptions below and visibility subscribers use one listener while
             * any of them is subscribed.
             */
            private val headersTransition = view.transitionStatus.share()

            /**
             * Start events are dropped, so the value changes only when an animation finishes, e.g.
             * End(false) gives Gone.
             */
            override val visibility: Observable<Visibility> = headersTransition
                .ofType(LeftMenu.View.Transition.End::class.java)
                .map { status ->
                    if (status.isHeadersVisible) Visibility.Visible else Visibility.Gone
                }

            /**
             * Headers left disabled by setGone cannot be transitioned, so they are first set to
             * hidden.
             */
            override fun show() {
                view.setHidden()
                view.startTransition(true)
                view.setHeadersBackPressedEnabled(true)
            }

            init {
                plusAssign(Observables.doOnDispose { view.destroy() })
                // Once the headers have been closed, optionally remove them entirely
                plusAssign(headersTransition
                    .filterTrue { status ->
                        status is LeftMenu.View.Transition.End && !status.isHeadersVisible
                    }
                    .subscribeNoErrors {
                        // With disableHeader false the headers stay hidden and can be shown again.
                        if (disableHeader) view.setGone()
                    })
                // Back presses are only observed while the headers are shown
                plusAssign(headersTransition
                    .map { status ->
                        status is LeftMenu.View.Transition.End && status.isHeadersVisible
                    }
                    .startWith(true)
                    .switchMap { headerVisible ->
                        if (headerVisible) fragmentHolder.onBackPressed else Observable.never()
                    }
                    .subscribeNoErrors {
                        // This is reached only while switchMap follows onBackPressed. That holds
                        // from creation until the first event and again after End(true). A Start
                        // event or End(false) switches to never, so Back is then left to the
                        // fragment.
                        fragmentHolder.fragment.activity?.finish()
                    })
            }
        }
    }
}
