/*
 * Pages a user's library of video items from a network service and folds every page into one
 * accumulated state. In Impl, a reload clears that state and starts a new paging chain. Each later
 * loadMore then fetches the page after the last one stored, and handleResult merges the result
 * into data. A change of session type triggers a reload. Movies and Series differ only in which
 * service call getPage makes.
 */
package co.cytero.core.data.myLibrary

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.MyLibraryPage
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.source.PagedSource
import co.cytero.core.data.source.State
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

object MyLibrarySource {
    abstract class Impl(
        private val disposable: AddDisposable,
        private val sessionTypeSource: SessionTypeSource,
        protected val myLibraryApiService: MyLibraryApiService
    ) :
        PagedSource<VideoItem> {
        private companion object {
            const val PAGE_SIZE = 30
        }

        private val loadMore = PublishSubject.create<Unit>()
        override val error = PublishSubject.create<PagedSource.Error>()
        /**
         * Holds the latest state, which the paging chain and handleResult both read. It has no
         * value until the first reload pushes State.Empty.
         */
        override val data = BehaviorSubject.create<State<VideoItem>>()
        private val reload = PublishSubject.create<Unit>()

        // Set when a page request fails, so the next loadMore asks for that page again.
        @Volatile
        private var retryPage = false

        /**
         * A tick sent before any reload is lost, because the paging chain only subscribes to
         * loadMore inside a reload, and withLatestFrom drops ticks until data has a value.
         */
        override fun loadMore() {
            loadMore.onNext(Unit)
        }

        override fun reload() {
            reload.onNext(Unit)
        }

        init {
            // Resetting to Empty makes the next page request use page 0 with no earlier items. It
            // also lets handleResult treat a failure of that first page as an error state.
            disposable += reload.subscribeNoErrors { data.onNext(State.Empty) }

            // Each reload restarts paging from the first page; further pages follow loadMore calls
            val pages = reload.switchMap {
                // Each loadMore tick reads the latest state. distinctUntilChanged drops further
                // ticks while that state is unchanged, so repeated calls before a page arrives
                // fetch no duplicate page, and switchMap drops an older in-flight request. After a
                // failed page, the next tick passes and retries it.
                loadMore.withLatestFrom(data) { _, state -> state }
                    .startWith(State.Empty)
                    .distinctUntilChanged { previous, current -> previous == current && !retryPage }
                    .doOnNext { retryPage = false }
                    .switchMap { state ->
                        val pageNumber = (state as? State.Data)?.currentPage ?: 0
                        // A non-Data state such as Empty or Error gives null, which is not false,
                        // so a page is fetched. Data with hasMore false returns empty, which ends
                        // paging.
                        if ((state as? State.Data)?.hasMore != false) {
                            getPage(pageNumber, PAGE_SIZE)
                        } else {
                            Observable.empty()
                        }
                    }
            }
            disposable += pages.subscribeNoErrors { handleResult(it) }

            // Reload whenever the session type changes
            disposable += sessionTypeSource.sessionType
                .map { }
                .subscribeNoErrors { reload.onNext(Unit) }
        }


        /**
         * On success, the new page's items are appended to the old ones and currentPage advances
         * by one. For example, Data(currentPage=2, 60 items) plus 30 new items with hasMore true
         * becomes Data(true, 3, 90 items). Null items count as none, and a null hasMore ends
         * paging.
         */
        private fun handleResult(result: NetworkResult<MyLibraryPage>) {
            when (result) {
                is NetworkResult.Success -> {
                    val prevState = data.value
                    val newItems = result.data.items.orEmpty()
                    val hasMore = result.data.hasMore == true
                    val pageNumber = (prevState as? State.Data)?.currentPage ?: 0
                    val prevItems = (prevState as? State.Data)?.items.orEmpty()
                    data.onNext(
                        State.Data(
                            hasMore = hasMore,
                            currentPage = pageNumber + 1,
                            items = prevItems + newItems
                        )
                    )
                }
                is NetworkResult.Error -> {
                    // Items that are already loaded are kept. Setting retryPage lets the next
                    // loadMore pass distinctUntilChanged even though the state is unchanged.
                    if (data.value is State.Empty) {
                        data.onNext(State.Error(result.exception))
                    } else {
                        retryPage = true
                        error.onNext(PagedSource.Error.Network)
                    }
                }
            }
        }

        /**
         * pageNumber is zero-based. The returned stream is disposed when a newer request or a
         * reload replaces it.
         */
        abstract fun getPage(
            pageNumber: Int,
            pageSize: Int
        ): Observable<NetworkResult<MyLibraryPage>>
    }

    class Movies(
        disposable: AddDisposable,
        sessionTypeSource: SessionTypeSource,
        myLibraryApiService: MyLibraryApiService
    ) : Impl(disposable, sessionTypeSource, myLibraryApiService) {
        /**
         * Fetches the requested movie page from the library channel.
         */
        override fun getPage(pageNumber: Int, pageSize: Int) =
            myLibraryApiService.getMyLibraryMovies(
                channel = Channel.MY_LIBRARY,
                page = pageNumber,
                pageSize = pageSize
            )
    }

    class Series(
        disposable: AddDisposable,
        sessionTypeSource: SessionTypeSource,
        myLibraryApiService: MyLibraryApiService
    ) : Impl(disposable, sessionTypeSource, myLibraryApiService) {
        /**
         * Fetches the requested series page from the library channel.
         */
        override fun getPage(pageNumber: Int, pageSize: Int) =
            myLibraryApiService.getMyLibrarySeries(
                channel = Channel.MY_LIBRARY,
                page = pageNumber,
                pageSize = pageSize
            )
    }
}
