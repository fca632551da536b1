/*
 * Drives a paged list as a state machine. loadNextPage and reload push events, and each event is
 * paired with the latest inner state. A handler, chosen by the current Pager.State and the event
 * type, returns a Single of the next state, which is written back into innerState and exposed as
 * state. The key for the next page travels alongside the public state, and the PagerSource is
 * rebuilt on every reload so a fresh source serves the first page again.
 */
package tv.powr.pager

import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.arch.Pager

class DefaultPager<K, T>(
    private val disposable: AddDisposable,
    private val sourceInitializer: () -> PagerSource<K, T>,
) : Pager<T> {

    /**
     * Inputs to the state machine; Error turns Data into Defect, and turns Empty or Loading into
     * Error.
     */
    sealed class Event {
        object Reload : Event()
        object LoadNextPage : Event()
        data class Error(val reason: Throwable) : Event()
    }

    /**
     * Pairs the public state with the key for the next page; the map in state hides the key from
     * subscribers.
     */
    data class InnerState<K, T>(
        val nextKey: K?,
        val state: Pager.State<T>
    )

    private val event = PublishSubject.create<Event>()
    /**
     * Starts in Loading with no key, so the first LoadNextPage takes the empty-state path and
     * loads the first page with a null key.
     */
    private val innerState = BehaviorSubject.createDefault(
        InnerState<K, T>(nextKey = null, state = Pager.State.Loading)
    )
    override val state: Observable<Pager.State<T>> = innerState.map(InnerState<K, T>::state)

    /**
     * Replaced on each Reload event; the first load after construction uses this instance.
     */
    private var source = sourceInitializer()

    init {
        /**
         * startWith triggers the first load on construction. withLatestFrom reads the state
         * current when the event arrives, and switchMap drops a still-running load once a newer
         * event comes, so only the latest event's result reaches innerState.
         */
        disposable += event
            .startWith(Event.LoadNextPage)
            .withLatestFrom(
                innerState
            ) { event, (nextKey, state) -> Triple(event, nextKey, state) }
            .switchMap { (event, nextKey, state) ->
                val isReload = when (event) {
                    Event.LoadNextPage, is Event.Error -> false
                    is Event.Reload -> true
                }
                // A reload starts over with a fresh source and shows the loading state first
                if (isReload) {
                    source = sourceInitializer()
                }
                handleEvent(state, event, nextKey)
                    .toObservable()
                    .run {
                        if (isReload) {
                            startWith(InnerState(null, Pager.State.Loading))
                        } else {
                            this
                        }
                    }
            }
            .subscribeNoErrors(innerState::onNext)
    }

    override fun loadNextPage() {
        event.onNext(Event.LoadNextPage)
    }

    override fun reload() {
        event.onNext(Event.Reload)
    }

    private fun handleEvent(
        state: Pager.State<T>,
        event: Event,
        nextKey: K?,
    ): Single<InnerState<K, T>> {
        // Dispatches on state first: Data appends pages, Empty and Loading treat any load as a
        // first-page load, and Defect and Error move on only through Reload.
        return when (state) {
            is Pager.State.Data<T> -> handleDataState(event, state, nextKey)
            is Pager.State.Empty, is Pager.State.Loading -> handleEmptyState(event, state, nextKey)
            is Pager.State.Defect<T>, is Pager.State.Error -> handleDefectState(
                event,
                state,
                nextKey
            )
        }
    }

    private fun handleDataState(
        event: Event,
        data: Pager.State.Data<T>,
        nextKey: K?,
    ) = when (event) {
        is Event.Error -> onError(data, nextKey, event.reason)
        is Event.LoadNextPage -> onLoadMore(data, nextKey)
        is Event.Reload -> onReload()
    }

    private fun handleEmptyState(
        event: Event,
        state: Pager.State<T>,
        nextKey: K?,
    ) = when (event) {
        is Event.Error -> onError(nextKey, event.reason)
        is Event.LoadNextPage, is Event.Reload -> onReload()
    }

    private fun handleDefectState(
        event: Event,
        state: Pager.State<T>,
        nextKey: K?,
    ) = when (event) {
        is Event.Reload -> onReload()
        is Event.LoadNextPage, is Event.Error -> doNothing(state, nextKey)
    }

    /**
     * Re-emits the unchanged state and key, so LoadNextPage after a failure does not retry.
     */
    private fun doNothing(state: Pager.State<T>, nextKey: K?) =
        Single.just(InnerState(nextKey, state))

    /**
     * Keeps the loaded items and hasMore, and marks them Defect with the failure.
     */
    private fun onError(
        data: Pager.State.Data<T>,
        nextKey: K?,
        reason: Throwable,
    ) = Single.just(
        InnerState(
            nextKey = nextKey,
            state = Pager.State.Defect(
                data = data.data,
                hasMore = data.hasMore,
                reason = reason,
            )
        )
    )

    private fun onLoadMore(
        data: Pager.State.Data<T>,
        nextKey: K?,
    ) = if (data.hasMore) {
        // Appends the new page. For example, 20 loaded plus 10 new against a total of 30 gives
        // hasMore false, while against 50 it stays true. On failure the old key and items are kept
        // in a Defect state.
        source.loadPage(nextKey)
            .map { result ->
                when (result) {
                    is PagerSource.Result.Data -> {
                        InnerState(
                            nextKey = result.nextKey,
                            state = Pager.State.Data(
                                data = data.data + result.data,
                                hasMore = data.data.size + result.data.size != result.totalItemCount,
                            )
                        )
                    }
                    is PagerSource.Result.Error -> {
                        InnerState(
                            nextKey = nextKey,
                            state = Pager.State.Defect(
                                data = data.data,
                                hasMore = data.hasMore,
                                reason = result.reason
                            )
                        )
                    }
                }
            }
    } else {
        // No more pages: re-emits the data without calling the source.
        Single.just(InnerState(nextKey = nextKey, state = data.copy(hasMore = false)))
    }

    /**
     * Loads from a null key and replaces all items. An empty page becomes Empty, 10 items of 10
     * total give hasMore false, and a failure becomes Error with the key cleared.
     */
    private fun onReload() = source.loadPage(key = null)
        .map { result ->
            when (result) {
                is PagerSource.Result.Data -> {
                    InnerState(
                        nextKey = result.nextKey,
                        state = if (result.data.isEmpty()) {
                            Pager.State.Empty
                        } else {
                            Pager.State.Data(
                                data = result.data,
                                hasMore = result.data.size != result.totalItemCount,
                            )
                        }
                    )
                }
                is PagerSource.Result.Error -> {
                    InnerState<K, T>(
                        nextKey = null,
                        state = Pager.State.Error(reason = result.reason)
                    )
                }
            }
        }

    /**
     * Used when there is no data to keep, so the failure shows as Error rather than Defect.
     */
    private fun onError(
        nextKey: K?,
        reason: Throwable,
    ) = Single.just(
        InnerState<K, T>(
            nextKey = nextKey,
            state = Pager.State.Error(reason = reason)
        )
    )

}
