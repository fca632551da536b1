/*
 * Drives a search results list: a filter stream and a debounced query stream reload a pager, and
 * the pager's states become ListState values that the view renders. The filter and query fields
 * are shared state, written by the first subscription before each reload and read both by the
 * pager's source factory and by the state mapping. Pager state, the lock-icon flag and the
 * downloads stream are combined, so a change in any of them re-maps the whole list. View events
 * page, retry and select items, and selections are routed to separate video, movie and series id
 * streams.
 */
package co.cytero.core.ui.viewmodel.search

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.search.SearchItem
import co.cytero.core.data.network.service.SearchApiService
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.search.FiltersRepository
import co.cytero.core.data.video.LockIconEnabledSource
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ScreenConfiguration
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import tv.powr.arch.Pager.State
import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.downloads.data.repository.getCurrentStatus
import tv.powr.downloads.domail.DownloadStatus
import tv.powr.pager.DefaultPager
import tv.powr.search.data.toPagerSource
import tv.powr.viewdata.VideoViewData

/**
 * Groups the screen's view contract, its view model and the filter-to-type mapping that both the
 * state mapping and the span updates use.
 */
object SearchItemsList {

    /**
     * Each constant carries resource ids: the text for a failed load, the text for an empty result
     * and the item width dimension for the grid.
     */
    enum class ViewItemsType(
            val errorMessage: Int,
            val noItemsMessage: Int,
            val itemWidth: Int
    ) {
        Video(
                errorMessage = R.string.search_error,
                noItemsMessage = R.string.search_no_videos_found,
                itemWidth = R.dimen.search_item_width_video
        ),
        Live(
                errorMessage = R.string.search_error,
                noItemsMessage = R.string.search_no_live_events_found,
                itemWidth = R.dimen.search_item_width_live_event
        ),
        Movie(
                errorMessage = R.string.search_error,
                noItemsMessage = R.string.search_no_movies_found,
                itemWidth = R.dimen.search_item_width_movie
        ),
        Series(
                errorMessage = R.string.search_error,
                noItemsMessage = R.string.search_no_series_found,
                itemWidth = R.dimen.search_item_width_series
        ),
        /**
         * Episodes reuse the video item width but have their own empty-results text.
         */
        Episodes(
                errorMessage = R.string.search_error,
                noItemsMessage = R.string.search_no_episodes_found,
                itemWidth = R.dimen.search_item_width_video
        )
    }

    /**
     * Every pager state is turned into exactly one of these before it reaches renderState.
     */
    sealed class ListState {
        /**
         * Rendered while loading or empty with a null or blank query, so no spinner or empty text
         * shows before the user has typed.
         */
        object Nothing : ListState()
        object Progress : ListState()
        /**
         * The message is null when the current filter has no ViewItemsType.
         */
        data class Error(val message: Int?) : ListState()
        /**
         * The list can end with a Progress or Error placeholder item, and type is null for an
         * unmatched filter.
         */
        data class Data(val data: List<VideoViewData>, val type: ViewItemsType?) : ListState()
        data class Empty(val message: Int?) : ListState()
    }

    /**
     * The view supplies user events as streams and receives state and span updates, which this
     * view model delivers on the main scheduler.
     */
    interface View {
        /**
         * Each emission asks the pager for the next page.
         */
        val needLoadMore: Observable<Unit>
        val retryAction: Observable<Unit>
        val selectedItem: Observable<VideoViewData>

        fun updateSpanCount(type: ViewItemsType?)
        fun renderState(state: ListState)
    }

    /**
     * Disposing it ends all the subscriptions made in Impl's init, which are registered through
     * plusAssign.
     */
    interface ViewModel : Disposable {
        val onVideoSelected: Observable<VideoId>
        val onMovieSelected: Observable<VideoId>
        val onSeriesSelected: Observable<VideoId>

        class Impl(
                private val view: View,
                private val schedulers: SchedulersSet,
                private val onConfigurationChange: Observable<ScreenConfiguration>,
                currentFilter: Observable<FiltersRepository.Filter>,
                private val currentQuery: Observable<String>,
                private val timeProvider: TimeProvider,
                private val timeDateFormatter: TimeDateFormatter,
                private val lockIconEnabledSource: LockIconEnabledSource,
                private val downloadRepository: DownloadRepository,
                private val searchApiService: SearchApiService
        ) : ViewModel, BaseViewModel() {

            // Null until the first combined filter and query pair arrives; a null filter gives a
            // null ViewItemsType.
            private var filter: FiltersRepository.Filter? = null
            // Null before the first pair, and checked with isNotBlank to choose between Nothing
            // and Progress or Empty.
            private var query: String? = null

            // PublishSubject replays nothing, so a subscriber sees only selections made after it
            // subscribed.
            override val onVideoSelected: PublishSubject<VideoId> = PublishSubject.create()
            override val onMovieSelected: PublishSubject<VideoId> = PublishSubject.create()
            override val onSeriesSelected: PublishSubject<VideoId> = PublishSubject.create()

            // The source is rebuilt on each reload so it picks up the current filter and query
            private val pager = DefaultPager(
                    newChildDisposable(),
                    { searchApiService.toPagerSource(filter, query) }
            )

            // All subscriptions below are set up once, at construction.
            init {
                // combineLatest emits nothing until both the filter and the debounced query have
                // emitted once. Only the query is debounced, so filter changes reload at once.
                // distinctUntilChanged drops a pair equal to the last one. For example, typing
                // "ab" and then "abc" within 500 ms yields a single reload, for "abc".
                plusAssign(
                        Observables
                                .combineLatest(
                                        currentFilter,
                                        currentQuery.debounce(
                                                SEARCH_QUERY_CHANGES_DEBOUNCE,
                                                TimeUnit.MILLISECONDS,
                                                schedulers.computation
                                        )
                                )
                                .distinctUntilChanged()
                                .subscribeNoErrors { (newFilter, newQuery) ->
                                    filter = newFilter
                                    // Both fields are set before reload so the source built for it
                                    // sees the new values.
                                    query = newQuery
                                    // Restarts paging from the first page.
                                    pager.reload()
                                }
                )

                // The downloads value is ignored, and status is read per item through
                // getCurrentStatus. Including the stream still makes a finished download re-map
                // the list and refresh isDownloaded.
                plusAssign(
                        Observables
                                .combineLatest(
                                        pager.state,
                                        lockIconEnabledSource.lockIconEnabled,
                                        downloadRepository.downloads
                                ) { pagerState, lockEnabled, _ ->
                                    val type = getViewItemsType(filter)
                                    // The type is taken from the filter at mapping time, not from
                                    // the pager state.
                                    when (pagerState) {
                                        is State.Loading -> {
                                            // A query of "  " counts as blank, so it gives Nothing
                                            // rather than Progress.
                                            if (query?.isNotBlank() == true) {
                                                ListState.Progress
                                            } else {
                                                ListState.Nothing
                                            }
                                        }

                                        is State.Data -> {
                                            // Copied into a mutable list so the paging placeholder
                                            // can be appended.
                                            val data = mapSearchItems(pagerState.data, lockEnabled)
                                                    .toMutableList<VideoViewData>()

                                            // With more pages pending, a trailing Progress item is
                                            // added; the view's needLoadMore then calls
                                            // loadNextPage.
                                            if (pagerState.hasMore) {
                                                data.add(VideoViewData.Progress)
                                            }

                                            ListState.Data(data, type)
                                        }

                                        // An empty result shows the filter's no-items text only
                                        // for a non-blank query.
                                        State.Empty -> {
                                            if (query?.isNotBlank() == true) {
                                                ListState.Empty(type?.noItemsMessage)
                                            } else {
                                                ListState.Nothing
                                            }
                                        }

                                        is State.Defect -> {
                                            // Already loaded items stay visible with an Error item
                                            // appended, unlike State.Error, which replaces the
                                            // whole list.
                                            ListState.Data(
                                                    data = mapSearchItems(pagerState.data, lockEnabled)
                                                            .plus(VideoViewData.Error),
                                                    type = type
                                            )
                                        }

                                        is State.Error -> {
                                            // The whole list becomes an error state; retryAction
                                            // reloads it.
                                            ListState.Error(
                                                    message = type?.errorMessage
                                            )
                                        }
                                    }
                                }
                                .observeOn(schedulers.main)
                                .subscribeNoErrors(view::renderState)
                )

                // Not moved to another scheduler, so loadNextPage runs on whatever thread the view
                // emits on.
                plusAssign(
                        view
                                .needLoadMore
                                .subscribeNoErrors {
                                    pager.loadNextPage()
                                }
                )

                plusAssign(
                        view
                                .retryAction
                                .subscribeNoErrors {
                                    // Reloads with the last stored filter and query.
                                    pager.reload()
                                }
                )

                // Live events and thumbnails open as videos, and posters are split by content
                // type. Progress, Error and any other items are ignored.
                plusAssign(
                        view
                                .selectedItem
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { data ->
                                    when (data) {
                                        is VideoViewData.LiveEventViewData -> {
                                            onVideoSelected.onNext(VideoId(data.uid))
                                        }

                                        is VideoViewData.PosterViewData -> {
                                            // Poster types other than Movie and Series emit
                                            // nothing.
                                            when (data.contentType) {
                                                VideoViewData.PosterViewData.ContentType.Movie -> {
                                                    onMovieSelected.onNext(VideoId(data.uid))
                                                }

                                                VideoViewData.PosterViewData.ContentType.Series -> {
                                                    onSeriesSelected.onNext(VideoId(data.uid))
                                                }
                                                else -> Unit
                                            }
                                        }

                                        is VideoViewData.ThumbnailViewData -> {
                                            onVideoSelected.onNext(VideoId(data.uid))
                                        }
                                        else -> Unit
                                    }
                                }
                )

                // On each configuration change the span is recomputed from the current filter; it
                // is null when no filter or an unmatched one is set.
                plusAssign(
                        onConfigurationChange
                                .observeOn(schedulers.main)
                                .subscribeNoErrors {
                                    view.updateSpanCount(
                                            type = getViewItemsType(filter)
                                    )
                                }
                )
            }

            // Builds view items in input order, one for each search item, so placeholders added by
            // the caller stay at the end.
            private fun mapSearchItems(items: List<SearchItem>, lockIconEnabled: Boolean): List<VideoViewData> {
                return items.map {
                    // Read for every item, although Series items do not use it.
                    val currentStatus = downloadRepository.getCurrentStatus(it.uid)
                    // True only when the lock flag is on and freeToWatch is exactly true; a null
                    // freeToWatch gives false.
                    val locked = lockIconEnabled && it.freeToWatch == true
                    // Episodes and videos share the thumbnail layout; live events, movies and
                    // series each get their own.
                    when (it) {
                        is SearchItem.Episode,
                        is SearchItem.Video -> VideoViewData.ThumbnailViewData(
                                uid = it.uid,
                                title = it.title,
                                thumbnail = it.thumbnail,
                                isLockIconVisible = locked,
                                isDownloaded = currentStatus == DownloadStatus.Downloaded
                        )

                        is SearchItem.LiveEvent -> {
                            VideoViewData.LiveEventViewData(
                                    uid = it.uid,
                                    title = it.title,
                                    thumbnail = it.thumbnail,
                                    isLockIconVisible = locked,
                                    date = when {
                                        // An ended event is marked Ended whatever its start time.
                                        it.isEnded -> {
                                            VideoViewData
                                                    .LiveEventViewData
                                                    .StartDate
                                                    .Ended
                                        }

                                        // A start strictly before the current timestamp means
                                        // Live. A start equal to it or later falls through to the
                                        // formatted date.
                                        it.stateDateMillis <
                                                timeProvider
                                                        .getTimestamp() -> {
                                            VideoViewData
                                                    .LiveEventViewData
                                                    .StartDate
                                                    .Live
                                        }

                                        else -> {
                                            // The date is formatted with the Medium and Short
                                            // formatter types.
                                            VideoViewData
                                                    .LiveEventViewData
                                                    .StartDate
                                                    .StatDate(
                                                            timeDateFormatter.formatDateTime(
                                                                    it.stateDateMillis,
                                                                    TimeDateFormatter.Type.Medium,
                                                                    TimeDateFormatter.Type.Short
                                                            )
                                                    )
                                        }
                                    }
                            )
                        }

                        is SearchItem.Movie -> {
                            // Movies become posters tagged Movie, which selection routes to
                            // onMovieSelected.
                            VideoViewData.PosterViewData(
                                    uid = it.uid,
                                    title = it.title,
                                    thumbnail = it.thumbnail,
                                    isLockIconVisible = locked,
                                    isDownloaded = currentStatus == DownloadStatus.Downloaded,
                                    contentType = VideoViewData.PosterViewData.ContentType.Movie
                            )
                        }

                        is SearchItem.Series -> {
                            // Series posters never show a lock or downloaded mark, whatever the
                            // flags or download status.
                            VideoViewData.PosterViewData(
                                    uid = it.uid,
                                    title = it.title,
                                    thumbnail = it.thumbnail,
                                    isLockIconVisible = false,
                                    isDownloaded = false,
                                    contentType = VideoViewData.PosterViewData.ContentType.Series
                            )
                        }
                    }
                }
            }

            private companion object {
                /**
                 * The query debounce in milliseconds, applied on the computation scheduler.
                 */
                const val SEARCH_QUERY_CHANGES_DEBOUNCE = 500L
            }
        }
    }

    /**
     * Used for both the list state's type and span updates. Any filter without a matching case,
     * including null, gives null.
     */
    private fun getViewItemsType(filter: FiltersRepository.Filter?): ViewItemsType? {
        return when (filter) {
            FiltersRepository.Filter.Videos -> ViewItemsType.Video
            FiltersRepository.Filter.LiveEvents -> ViewItemsType.Live
            FiltersRepository.Filter.Movies -> ViewItemsType.Movie
            FiltersRepository.Filter.Series -> ViewItemsType.Series
            FiltersRepository.Filter.Episodes -> ViewItemsType.Episodes
            else -> null
        }
    }
}
