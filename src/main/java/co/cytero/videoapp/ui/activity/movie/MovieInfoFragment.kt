/*
 * Shows the details screen for one movie or series: header, download badge, extras and seasons,
 * play button label, watch-later toggle and trailer launch. The BehaviorSubject movieSubject is
 * the hub. Once the fragment becomes visible, setupViewModel feeds it items from the view model,
 * and the Rx chains held in compositeDisposable turn each new item into view bindings. Play and
 * trailer clicks become selections on the activity-scoped SelectionViewModel rather than
 * navigating here. The companion creates or reuses the instance through the activity's fragment
 * manager and stores movie, channel and content type in the argument bundle.
 */
package co.cytero.videoapp.ui.activity.movie

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.core.util.DPLog
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.IRouterActivity
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.fragment.epg.EpgFragment
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.ShareUrlHelper
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.downloads.domail.DownloadStatus
import tv.powr.koptional.Some
import tv.powr.series.domain.SeriesRepository
import tv.powr.series.domain.models.Season

class MovieInfoFragment : BaseFragment() {
    @Inject
    lateinit var cacheRepository: ICacheRepository

    @Inject
    lateinit var mDataRepository: IDataRepository

    @Inject
    lateinit var historyProgressRepository: IHistoryProgressRepository

    @Inject
    lateinit var downloadRepository: DownloadRepository

    @Inject
    lateinit var watchLaterSource: WatchLaterSource

    @Inject
    lateinit var seriesRepository: SeriesRepository

    @Inject
    lateinit var screenAnalytics: ScreenAnalytics

    @Inject
    lateinit var sessionSource: SessionTypeSource

    @Inject
    lateinit var permissionsProvider: PermissionsProvider

    /**
     * Keeps the latest item so late subscribers (withLatestFrom, mapToLatestFrom) and click
     * handlers reading .value see the current movie. The chains apply distinctUntilChanged, so
     * pushing an equal item again does not rebind.
     */
    private val movieSubject: BehaviorSubject<VideoItem> = BehaviorSubject.create()

    private lateinit var view: MovieActivityView
    private lateinit var viewModel: MovieActivityViewModel

    private lateinit var selectionViewModel: SelectionViewModel

    /**
     * Looked up in onResume and released in onPause, so it is only non-null while this fragment is
     * resumed.
     */
    private var epgFragment: EpgFragment? = null

    /**
     * Created in onCreateView and disposed and nulled in onDestroyView. Because every add goes
     * through ?., subscribing while it is null silently does nothing.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Nested inside compositeDisposable and replaced on each setupViewModel call, so view-model
     * subscriptions never pile up across visibility changes.
     */
    private var viewModelDisposable: CompositeDisposable? = null

    private var progressState: IProgressState? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_movie_details, container, false)
        view = MovieActivityView(rootView, childFragmentManager)
        // The view-model factory reads the bundle, so the fragment must be created with arguments,
        // as show does; otherwise this throws.
        val args = arguments ?: throw RuntimeException("Arguments shouldn't be null")
        viewModel = ViewModelProvider(this, MovieActivityViewModelFactory(args))
            .get(MovieActivityViewModel::class.java)
        (activity?.application as CyteroApplication).appComponent.inject(this)
        // Scoped to the activity, so selections and the unselect in onDestroyView reach whatever
        // else in that activity observes this model.
        selectionViewModel = ViewModelProvider(requireActivity()).get(SelectionViewModel::class.java)

        // The listener reads movieSubject.value at click time, so it can be attached before any
        // movie has arrived.
        view.playButtonClickListener = playButtonClickListener
        view.getActionBar().apply {
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        // Must exist before the two observe calls below, or their subscriptions are dropped by the
        // ?. guard.
        compositeDisposable = CompositeDisposable()

        observeMovieInfo()
        observeTrailerButtonClicks()

        return rootView
    }

    override fun getLoadingProgressView(): View? {
        return null
    }

    /**
     * Sharing only happens when the gate succeeded for the SHARE_MOVIE_INFO request. The stored
     * content type "series" picks the series share, and anything else shares as a movie.
     */
    fun onParentalGateCompleted(isCompleted: Boolean, requestCode: Int) {
        if (isCompleted && requestCode == SHARE_MOVIE_INFO) {
            if (viewModel.contentType == "series") {
                ShareUrlHelper.shareSeriesDetails(this, viewModel.channel, viewModel.movie)
            } else {
                ShareUrlHelper.shareMovieDetails(this, viewModel.channel, viewModel.movie)
            }
        }
    }

    private fun observeMovieInfo() {
        // Header and badge chains use switchMap, so a newer movie cancels the previous permission
        // or download-status stream. The watch-later button is offered only for items with isMovie
        // set when the permission is on, and the saved flag is read synchronously at emission
        // time.
        compositeDisposable?.apply {
            // The extras chain zips one extras list with one seasons list per movie. The progress
            // chain merges the movie itself with history reloads mapped back to the current movie,
            // so the play label refreshes on either.
            addAll(
                movieSubject.distinctUntilChanged()
                    .switchMap { movie ->
                        permissionsProvider.isWatchLaterEnabled().map { isWatchLaterEnabled ->
                            HeaderViewData(
                                movie,
                                movie.isMovie && isWatchLaterEnabled,
                                watchLaterSource.isSaved(movie.uid)
                            )
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { view.bindHeader(it) },
                        { DPLog.e(it) }
                    ),
                movieSubject.distinctUntilChanged()
                    .switchMap { movie ->
                        downloadRepository
                            .getDownloadStatus(VideoId(movie.uid))
                            .map { it == DownloadStatus.Downloaded }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { view.bindDownloadBadge(it) },
                        { DPLog.e(it) }
                    ),
                movieSubject
                    .distinctUntilChanged()
                    .switchMap { movie ->
                        Observable.zip(
                            extrasSource(movie).toObservable(),
                            getSeriesSeasons(movie)
                        ) { extras, seasons -> Triple(movie, seasons, extras) }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The channel passed to bindExtra comes from the arguments bundle, not the
                        // view model, and binding is skipped if arguments are gone.
                        val (movie, seasons, extras) = it
                        arguments?.let { arguments ->
                            view.bindExtra(
                                movie,
                                MovieInfoFragment.getChannelExtra(arguments),
                                seasons,
                                extras
                            )
                        }
                    }, { DPLog.e(it) }),
                Observable.merge(
                    movieSubject,
                    historyProgressRepository.reloaded()
                        .withLatestFrom(movieSubject) { _, movie -> movie }
                ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeNoErrors(this@MovieInfoFragment::handleProgress),
                view.watchLaterClicks
                    .withLatestFrom(
                        movieSubject,
                        sessionSource.sessionType
                    )
                    .subscribeNoErrors {
                        // The first element is the click value and is ignored. Clicks are dropped
                        // until both movieSubject and sessionType have emitted.
                        val (_, item, session) = it
                        // If the activity is not an IRouterActivity with a MainRouter, the cast
                        // yields null and the click does nothing.
                        if (session.isAnonymous()) {
                            // Anonymous users must sign in before using watch later
                            ((activity as? IRouterActivity<*>)?.router as MainRouter?)
                                ?.showAuthScreen(
                                    "from_movie_info",
                                    false,
                                    1099
                                )
                        } else {
                            // This only toggles the stored state. The button is updated by the
                            // getContent chain below when the watch-later content changes.
                            if (watchLaterSource.isSaved(item.uid)) {
                                watchLaterSource.remove(item)
                            } else {
                                watchLaterSource.save(item)
                            }
                        }
                    },
                watchLaterSource.getContent()
                    .mapToLatestFrom(movieSubject)
                    .map { movie -> watchLaterSource.isSaved(movie.uid) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeNoErrors(view::setSavedToWatchLater)
            )
        }
    }

    /**
     * An item with isSeries false and hasSeries() false gets movie extras, and any other
     * combination gets series extras. Errors become an empty list, so the zip and trailer chains
     * keep running.
     */
    private fun extrasSource(movie: VideoItem): Single<List<VideoItem>> {
        return when {
            !movie.isSeries && !movie.hasSeries() -> mDataRepository.getMovieExtras(movie.uid)
            else -> mDataRepository.getSeriesExtras(movie.uid)
        }.onErrorReturn { emptyList() }
    }

    /**
     * Plain movies get an immediate empty list. take(1) gives the zip exactly one seasons value
     * per movie, and any non-Success result maps to no seasons.
     */
    private fun getSeriesSeasons(content: VideoItem): Observable<List<Season>> {
        return when {
            !content.isSeries && !content.hasSeries() -> Observable.just(emptyList())
            else -> seriesRepository.getSeasons(content.uid)
                .take(1)
                .map {
                    when (it) {
                        is NetworkResult.Success -> it.data
                        else -> emptyList()
                    }
                }
        }
    }

    /**
     * Each click re-fetches extras for the current movie. switchMapSingle discards an earlier
     * lookup still in flight when the user clicks again.
     */
    private fun observeTrailerButtonClicks() {
        compositeDisposable?.add(
            view.trailerClicks
                .mapToLatestFrom(movieSubject)
                .switchMapSingle { movie ->
                    extrasSource(movie).map { movie to it.filter { extra -> extra.isTrailer } }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeNoErrors {
                    // With no trailer the click is ignored. Otherwise only the first trailer is
                    // selected, at index 0, with the movie as its parent.
                    if (it.second.isNotEmpty()) {
                        selectionViewModel.selectItem(
                            SelectedItem.selectExtra(
                                arrayOf(it.second.first()),
                                0,
                                it.first
                            )
                        )
                    }
                }
        )
    }

    /**
     * Tells the EPG fragment in the activity container that this overlay is showing. onPause
     * reverses it.
     */
    override fun onResume() {
        super.onResume()
        this.activity?.let {
            epgFragment = it.supportFragmentManager.findFragmentById(R.id.fragment_container) as? EpgFragment
            epgFragment?.handleOverlayVisibility(true)
        }
    }

    override fun onPause() {
        super.onPause()
        epgFragment?.handleOverlayVisibility(false)
        epgFragment = null
    }

    /**
     * handleProgress skips work while hidden, so the play label is recomputed from the current
     * movie when visibility flips.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        movieSubject.value?.let { handleProgress(it) }
    }

    /**
     * Disposing before view.clear stops chains from binding into a cleared view. The nested
     * viewModelDisposable is disposed with it, and the unselect resets the shared selection.
     */
    override fun onDestroyView() {
        compositeDisposable?.dispose()
        compositeDisposable = null
        selectionViewModel.selectItem(SelectedItem.unselect())
        view.clear()
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view.apply {
            // The toolbar collapsing behaviour depends on orientation, so it is redone on every
            // rotation handled in place.
            updateToolbarCollapsing(newConfig.orientation)
            refreshToggleButton()
        }
    }

    /**
     * Removes and disposes the previous view-model subscriptions first, so calling this on every
     * visibility change leaves exactly one pair. Nesting the new composite in compositeDisposable
     * lets onDestroyView dispose it too.
     */
    private fun setupViewModel() {
        viewModelDisposable?.let {
            compositeDisposable?.remove(it)
            it.dispose()
        }
        viewModelDisposable = null
        compositeDisposable?.apply {
            CompositeDisposable().also { viewModelDisposable = it; add(it) }.addAll(
                viewModel.onMovieSubject()
                    .subscribe {
                        DPLog.dt(LogTags.VIEW_MODEL, "Movie updated: [%s]", it)
                        // An empty optional means the request failed. The user gets a toast, and
                        // movieSubject keeps its last item.
                        when (it) {
                            is Some<VideoItem> -> movieSubject.onNext(it.value)
                            else -> AlertHelper.toast(context, R.string.error_request_failed)
                        }
                    },
                viewModel.isLoading()
                    .subscribe {
                        DPLog.it(LogTags.VIEW_MODEL, "IsLoading=$it")

                        // The spinner shows only for the first load. Once a movie is on screen,
                        // later reloads keep the content visible.
                        if (it && !movieSubject.hasValue()) {
                            view.showLoading()
                        } else {
                            view.hideLoading()
                        }
                    }
            )
        }
    }

    /**
     * If progress exists and is not finished, the label is "resume". If there is no progress or it
     * is finished, it is play_series for series or items with a series, else play_movie. While
     * hidden nothing changes, including progressState.
     */
    fun handleProgress(movie: VideoItem) {
        if (!isHidden) {
            historyProgressRepository.getProgressState(movie).also {
                progressState = it
            }.let {
                if (it != null && progressState != null && !progressState!!.isFinished) {
                    view.playButtonTextResId = R.string.resume
                } else {
                    if (movie.isSeries || movie.hasSeries) {
                        view.playButtonTextResId = R.string.play_series
                    } else {
                        view.playButtonTextResId = R.string.play_movie
                    }
                }
            }
        }
    }

    /**
     * The view model is subscribed only once the fragment is visible, then the screen is tracked.
     * SeriesInfo versus MovieInfo follows viewModel.movie.isSeries alone, and a null title is sent
     * as "".
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            setupViewModel()
            screenAnalytics.trackScreen(
                if (viewModel.movie.isSeries) {
                    Screen.SeriesInfo(
                        viewModel.movie.title ?: "",
                        viewModel.movie.uid,
                        viewModel.channel.channelId
                    )
                } else {
                    Screen.MovieInfo(
                        viewModel.movie.title ?: "",
                        viewModel.movie.uid,
                        viewModel.channel.channelId
                    )
                }
            )
        }
    }

    /**
     * Does nothing until a movie has arrived. Series or items with a series are selected as
     * series, and the rest as movies, both with the view model's channel.
     */
    private val playButtonClickListener = View.OnClickListener {
        movieSubject.value?.let {
            if (it.isSeries || it.hasSeries()) {
                selectionViewModel.selectItem(
                    SelectedItem.selectSeries(it, viewModel.channel)
                )
            } else {
                selectionViewModel.selectItem(
                    SelectedItem.selectMovie(it, viewModel.channel)
                )
            }
        }
    }

    companion object {
        private const val SHARE_MOVIE_INFO = 5001
        private const val EXTRA_MOVIE = "movie"
        private const val EXTRA_CONTENT_TYPE = "content_type"
        private const val EXTRA_CHANNEL = "channel"

        @JvmStatic
        val FRAGMENT_TAG = "MovieInfo"

        /**
         * Content type is "series" when isSeries is true and "movies" otherwise. It is used for
         * fresh bundles and to overwrite the bundle of a reused hidden instance.
         */
        private fun fillArguments(item: VideoItem, channel: Channel, bundle: Bundle) {
            bundle.apply {
                putSerializable(EXTRA_MOVIE, item)
                putSerializable(EXTRA_CHANNEL, channel)
                putString(
                    EXTRA_CONTENT_TYPE,
                    if (item.isSeries) "series" else "movies"
                )
            }
        }

        /**
         * With no existing fragment, a new one is added to the back stack in R.id.fragment. A
         * visible existing one is removed in its own transaction and replaced by a new one. A
         * hidden existing one gets its bundle rewritten and is shown again, keeping the same
         * instance.
         */
        @JvmStatic
        fun show(activity: AppCompatActivity, channel: Channel, movie: VideoItem) {
            val supportFragmentManager = activity.supportFragmentManager
            val findFragmentByTag = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
            if (findFragmentByTag == null || !findFragmentByTag.isHidden) {
                findFragmentByTag?.let {
                    supportFragmentManager.beginTransaction().remove(findFragmentByTag).commit()
                }
                MovieInfoFragment().apply {
                    val bundle = Bundle()
                    fillArguments(movie, channel, bundle)
                    arguments = bundle
                }.also {
                    activity.supportFragmentManager.beginTransaction()
                        .addToBackStack(FRAGMENT_TAG)
                        .add(R.id.fragment, it, FRAGMENT_TAG)
                        .commit()
                }
            } else {
                findFragmentByTag.let {
                    findFragmentByTag.arguments?.let { bundle ->
                        fillArguments(movie, channel, bundle)
                    }
                    supportFragmentManager.beginTransaction().show(findFragmentByTag).commit()
                }
            }
        }

        @JvmStatic
        fun getMovieExtra(arguments: Bundle): VideoItem = arguments.getSerializable(EXTRA_MOVIE) as VideoItem

        @JvmStatic
        fun getContentTypeExtra(arguments: Bundle): String {
            // Falls back to "movies" when the key is absent.
            return arguments.getSerializable(EXTRA_CONTENT_TYPE) as String? ?: "movies"
        }

        @JvmStatic
        fun getChannelExtra(arguments: Bundle): Channel = arguments.getSerializable(EXTRA_CHANNEL) as Channel

        /**
         * Returns null when nothing is registered under FRAGMENT_TAG or the fragment found is not
         * a MovieInfoFragment.
         */
        @JvmStatic
        fun findFragment(activity: AppCompatActivity): MovieInfoFragment? {
            val fragmentByTag =
                activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
            return fragmentByTag as? MovieInfoFragment
        }
    }
}
