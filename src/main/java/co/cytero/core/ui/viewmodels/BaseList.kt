/*
 * A generic list screen built from four cooperating pieces. Adapter holds the items and forwards
 * selections coming from its view holders. View.Impl attaches that adapter to a RecyclerView and
 * shows exactly one of the list, empty, error or progress views. ViewModel.Impl merges retry
 * clicks with refresh() calls, shows progress, runs the request, and routes each result to the
 * error state or to the data and empty states. Nothing loads at construction: a load starts only
 * after refresh() is called or retry is clicked. Factory.Impl supplies the scheduler set when it
 * builds view models.
 */
package co.cytero.core.ui.viewmodels

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.network.NetworkResult
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.inflate
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.show
import co.cytero.videoapp.R

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object BaseList {

    interface View<in T : Any, S : Any> {

        val selectedItem: Observable<S>
        val retryAction: Observable<Unit>

        fun scroll(scroll: ScrollDirection, smooth: Boolean)
        fun showData()

        fun setData(data: List<T>)
        fun addItem(item: T)
        fun addItem(position: Int, item: T)

        fun showEmpty()
        fun showProgress()
        fun showError()

        /**
         * Every view is looked up by id inside container at construction. The layout must
         * therefore hold view_empty_state (with no_items_message), view_error_state (with message
         * and reload), loading_view and list.
         */
        class Impl<in T : Any, S : Any>(
            container: android.view.View,
            noItemsMessage: String,
            errorMessage: String,
            private val listAdapter: Adapter<T, S>,
            private val layoutManager: RecyclerView.LayoutManager
        ) : View<T, S> {

            private val empty: android.view.View
            private val error: android.view.View
            private val progress: android.view.View
            private val list: RecyclerView
            override val selectedItem: Observable<S>
            override val retryAction: Observable<Unit>

            init {
                // empty and error are vals assigned inside let blocks, which Kotlin accepts
                // because the init block always runs each block exactly once.
                container.find<android.view.View>(R.id.view_empty_state).let {
                    it.find<TextView>(R.id.no_items_message).setText(noItemsMessage)

                    empty = it
                }

                container.find<android.view.View>(R.id.view_error_state).let {
                    it.find<TextView>(R.id.message).setText(errorMessage)
                    error = it
                }

                progress = container.find(R.id.loading_view)
                list = container.find<RecyclerView>(R.id.list).apply {
                    itemAnimator = DefaultItemAnimator()
                    // The qualifier is required here: inside apply, a bare layoutManager refers to
                    // the RecyclerView's own property, so the constructor argument would never be
                    // used.
                    layoutManager = this@Impl.layoutManager
                    adapter = listAdapter
                }

                selectedItem = listAdapter.selectedItem

                // Each click on the reload button emits here, and ViewModel.Impl treats every
                // emission as a request to load again.
                retryAction =
                        error.find<android.view.View>(R.id.reload).clicks()
            }

            override fun scroll(scroll: ScrollDirection, smooth: Boolean) {
                val scrollPosition = when (scroll) {
                    BaseList.ScrollDirection.First -> 0
                    // This index comes from the adapter's current size: with 5 items, Last
                    // resolves to 4, and with no items it resolves to -1.
                    BaseList.ScrollDirection.Last -> listAdapter.itemCount - 1
                    is BaseList.ScrollDirection.Exactly -> scroll.position
                }
                if (smooth) {
                    list.smoothScrollToPosition(scrollPosition)
                } else {
                    list.scrollToPosition(scrollPosition)
                }
            }

            // This method and the three show methods below keep exactly one of list, empty, error
            // and progress visible at a time.
            override fun showData() {
                list.show()
                empty.hide()
                error.hide()
                progress.hide()
            }

            // This replaces the adapter's whole list but leaves visibility unchanged, so the
            // caller must pick the state afterwards.
            override fun setData(data: List<T>) {
                listAdapter.setItems(data)
            }

            override fun addItem(item: T) {
                listAdapter.addItem(item)
            }

            override fun addItem(position: Int, item: T) {
                listAdapter.addItem(position, item)
            }

            override fun showEmpty() {
                list.hide()
                empty.show()
                error.hide()
                progress.hide()
            }

            override fun showProgress() {
                list.hide()
                empty.hide()
                error.hide()
                progress.show()
            }

            override fun showError() {
                list.hide()
                empty.hide()
                error.show()
                progress.hide()
            }
        }
    }

    interface Factory {

        /**
         * When scrollAfterDataLoaded is left null, the view model never scrolls after a load.
         */
        fun <T : Any, S : Any> createList(
            view: View<T, S>,
            processRequest: () -> Observable<NetworkResult<List<T>>>,
            scrollAfterDataLoaded: ScrollDirection? = null
        ): ViewModel<T, S>

        class Impl(private val schedulers: SchedulersSet) : Factory {

            override fun <T : Any, S : Any> createList(
                view: View<T, S>,
                processRequest: () -> Observable<NetworkResult<List<T>>>,
                scrollAfterDataLoaded: ScrollDirection?
            ): ViewModel<T, S> {
                return ViewModel.Impl<T, S>(
                    schedulers,
                    view,
                    processRequest,
                    scrollAfterDataLoaded
                )
            }
        }
    }

    /**
     * Tells scroll where to go: the first item, the last item by current count, or a fixed index.
     */
    sealed class ScrollDirection {
        object First : ScrollDirection()
        object Last : ScrollDirection()
        data class Exactly(val position: Int) : ScrollDirection()
    }

    interface ViewModel<in T : Any, out S : Any> : Disposable {

        val onItemSelected: Observable<out S>
        fun refresh()
        fun scroll(scroll: ScrollDirection, smooth: Boolean)
        fun addItem(position: Int, item: T)
        fun addItem(item: T)

        class Impl<in T : Any, out S : Any>(
            schedulers: SchedulersSet,
            private val view: View<T, S>,
            processRequest: () -> Observable<NetworkResult<List<T>>>,
            scrollAfterDataLoaded: ScrollDirection? = null
        ) : BaseViewModel(), ViewModel<T, S> {

            // refresh() pushes into this subject. The subscriptions made in init are already
            // attached, so each call reaches the loading chain.
            private val refreshSignal = PublishSubject.create<Unit>()

            override val onItemSelected: Observable<out S>

            init {
                // switchMap drops the previous request's stream when a new trigger arrives, so
                // only the latest request's result is shown. share() lets the two ofType
                // subscriptions below use one upstream subscription. Without it, every trigger
                // would call processRequest and showProgress twice.
                val startLoadingObservable = Observable.merge(view.retryAction, refreshSignal)
                    .doOnNext { view.showProgress() }
                    .switchMap { processRequest() }
                    .share()

                plusAssign(
                    startLoadingObservable
                        .ofType(NetworkResult.Error::class.java)
                        .observeOn(schedulers.main)
                        .subscribeNoErrors {
                            view.showError()
                        }
                )

                plusAssign(
                    startLoadingObservable
                        .ofType(NetworkResult.Success::class.java)
                        .observeOn(schedulers.main)
                        .subscribeNoErrors {
                            // ofType matches only the raw Success class, which loses the element
                            // type, so the list is cast back to List<T>.
                            @Suppress("UNCHECKED_CAST")
                            val newData = it.data as List<T>
                            // An empty result also empties the adapter and switches to the
                            // empty state, so an item added later shows alone.
                            view.setData(newData)
                            if (newData.isNotEmpty()) {
                                view.showData()
                                // The list scrolls without animation only after non-empty data is
                                // shown; an empty result never scrolls.
                                scrollAfterDataLoaded?.let { view.scroll(it, false) }
                            } else {
                                view.showEmpty()
                            }
                        }
                )

                onItemSelected = view.selectedItem
            }

            override fun refresh() {
                refreshSignal.onNext(Unit)
            }

            // Adding an item always switches to the list view, even from the empty or error state.
            override fun addItem(item: T) {
                view.addItem(item)
                view.showData()
            }

            override fun addItem(position: Int, item: T) {
                view.addItem(position, item)
                view.showData()
            }

            override fun scroll(scroll: ScrollDirection, smooth: Boolean) {
                view.scroll(scroll, smooth)
            }
        }
    }

    class Adapter<T : Any, S : Any>(
        private val customItemId: ((T) -> Long)? = null,
        private val createViewHolder: (ViewGroup) -> ViewHolder<T, S>
    ) : RecyclerView.Adapter<ViewHolder<T, S>>() {

        /**
         * This list is replaced, never mutated: each change assigns a new List, and getItemCount
         * and onBindViewHolder read whichever list is current.
         */
        private var data: List<T> = emptyList()
        private val selectedItemEmitter = PublishSubject.create<S>()

        val selectedItem: Observable<S> = selectedItemEmitter

        init {
            // Stable ids are only available when the caller supplies an id function
            setHasStableIds(customItemId != null)
        }

        fun setItems(items: List<T>) {
            data = items
            // This rebinds every visible row, with no per-item insert or remove animations.
            notifyDataSetChanged()
        }

        fun addItem(item: T) {
            data = data.plus(item)
            // The new item is last, so with 3 items it lands at index 3 and insertion 3 is
            // reported.
            notifyItemInserted(data.size - 1)
        }

        fun addItem(position: Int, item: T) {
            // position must lie between 0 and the current size, otherwise MutableList.add throws.
            // For example, inserting x at 0 into [a, b] gives [x, a, b].
            data = data.toMutableList().apply { add(position, item) }
            notifyItemInserted(position)
        }

        override fun onBindViewHolder(holder: ViewHolder<T, S>, position: Int) {
            // The holder gets a callback, and each value it passes goes out through selectedItem.
            // View.Impl and ViewModel.Impl re-expose that stream as onItemSelected.
            holder.bind(data[position]) {
                selectedItemEmitter.onNext(it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T, S> {
            return createViewHolder(parent)
        }

        /**
         * Recycled holders are unbound so a reused row does not keep state from its previous item.
         */
        override fun onViewRecycled(holder: ViewHolder<T, S>) {
            holder.unbind()
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun getItemId(position: Int): Long {
            // Without an id function the id comes from the base RecyclerView.Adapter
            // implementation; with one, ids come from the item itself.
            return customItemId?.invoke(data[position]) ?: super.getItemId(position)
        }
    }

    /**
     * Inflates itemLayoutId into parent for the row view. Subclasses bind an item and report its
     * selection through the S callback, and undo that in unbind.
     */
    abstract class ViewHolder<in T, out S>(parent: ViewGroup, itemLayoutId: Int) :
        RecyclerView.ViewHolder(parent.inflate(itemLayoutId)) {

        abstract fun bind(item: T, onItemSelected: (S) -> Unit)
        abstract fun unbind()
    }
}
