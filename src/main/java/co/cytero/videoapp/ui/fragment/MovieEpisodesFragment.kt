/*
 * Shows a series' seasons as tabs and the chosen season's episodes as a vertical list. newInstance
 * puts the series and channel ids into the arguments bundle, and onInit reads them back to build a
 * SeasonsViewModel. onInit then wires the views and subscribes to the view model's state and event
 * streams, and returns the view model as the fragment's Disposable. The season tabs are built
 * once, from the first Data state, while the episode list follows every Data state. Episode taps
 * go to the activity-scoped SelectionViewModel and context-menu taps go to MenuRouter, both on the
 * main scheduler.
 */
package co.cytero.videoapp.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.BaseFragment
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.platform.StringResources
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.adapter.FixedSpacesItemDecoration
import co.cytero.videoapp.ui.view.TabSelector
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.ofType
import javax.inject.Inject
import kotlin.properties.Delegates
import tv.powr.downloads.data.repository.DownloadRepository
import tv.powr.series.domain.SeriesRepository
import tv.powr.series.presentation.EpisodesState
import tv.powr.series.presentation.SeasonsState
import tv.powr.series.presentation.SeasonsViewModel
import tv.powr.seriesDetails.adapter.EpisodeAdapter

class MovieEpisodesFragment : BaseFragment(R.layout.fragment_movie_episodes) {

    /**
     * These Delegates.notNull fields throw if read before initViews assigns them, so they must not
     * be touched earlier in the lifecycle.
     */
    private var seasonsTabSelector: TabSelector by Delegates.notNull()
    private var list: RecyclerView by Delegates.notNull()
    private var progress: View by Delegates.notNull()

    private var adapter: EpisodeAdapter by Delegates.notNull()

    private var selectionViewModel: SelectionViewModel by Delegates.notNull()

    @Inject
    lateinit var seriesRepository: SeriesRepository

    @Inject
    lateinit var schedulersSet: SchedulersSet

    @Inject
    lateinit var stringResources: StringResources

    @Inject
    lateinit var downloadRepository: DownloadRepository

    @Inject
    lateinit var dataRepository: IDataRepository

    @Inject
    lateinit var cacheRepository: ICacheRepository

    @Inject
    lateinit var menuRouter: MenuRouter

    override fun onAttach(context: Context) {
        // Fails with an exception if the fragment has no activity yet, because null cannot be cast
        // to CyteroApplication.
        val injector = (activity?.application as CyteroApplication).appComponent
        injector.inject(this)

        super.onAttach(context)
    }

    override fun onInit(
        view: View,
        fragmentHolder: FragmentHolder,
        component: AppComponent
    ): Disposable {
        // requireArguments throws if the fragment was created without an arguments bundle, which
        // is why newInstance is the intended way to create it.
        val seasonsViewModel = SeasonsViewModel(
            repository = seriesRepository,
            schedulers = schedulersSet,
            stringResources = stringResources,
            seriesUid = getSeriesUid(requireArguments()),
            channelId = getChannelUid(requireArguments()),
            downloadRepository = downloadRepository,
            dataRepository = dataRepository,
            cacheRepository = cacheRepository
        )

        // initViews must run first, because the subscribers set up in observeViewModel write to
        // progress, adapter and the tab selector, and those throw until they are assigned.
        initViews(view, seasonsViewModel)
        observeViewModel(seasonsViewModel)

        return seasonsViewModel
    }

    private fun initViews(view: View, seasonsViewModel: SeasonsViewModel) {
        seasonsTabSelector = view.findViewById(R.id.seasons)
        progress = view.findViewById(R.id.progress)

        // The instance is shared per activity rather than per fragment, so episode selections
        // reach whatever else in the activity reads this view model.
        selectionViewModel = ViewModelProviders.of(requireActivity())
            .get(SelectionViewModel::class.java)

        // Both callbacks pass only the episode uid to the view model, whose openEpisode and
        // openContextMenu streams are handled in observeViewModel.
        adapter = EpisodeAdapter(
            onClick = { seasonsViewModel.openEpisode(it.uid) },
            onContextMenuClicked = { seasonsViewModel.openContextMenu(it.uid) },
        )

        list = view.findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        list.adapter = adapter


        // Adds a fixed gap of small_margin pixels between rows.
        val listSpacing = resources.getDimensionPixelOffset(R.dimen.small_margin)
        list.addItemDecoration(
            FixedSpacesItemDecoration(listSpacing)
        )


        // render gives each tab its position as its id, so the index passed to selectSeason
        // matches the season's position in data.seasons.
        seasonsTabSelector.setOnCheckedChangeListener { _, index -> seasonsViewModel.selectSeason(index) }
    }

    private fun observeViewModel(seasonsViewModel: SeasonsViewModel) {
        // takeUntil emits the first Data state and then completes, so the tabs are built only once
        // and Loading shows the progress view only before that point. Later changes to the season
        // list do not rebuild the tabs.
        seasonsViewModel += seasonsViewModel.state
            .takeUntil { it is SeasonsState.Data }
            .subscribe {
                when (it) {
                    is SeasonsState.Data -> render(it)
                    is SeasonsState.Loading -> progress.visibility = View.VISIBLE
                }
            }

        // Every Data state, including the first, is routed by its episodesState; any other
        // EpisodesState kinds fall through the when and are ignored.
        seasonsViewModel += seasonsViewModel.state
            .ofType<SeasonsState.Data>()
            .subscribe {
                when (val state = it.episodesState) {
                    is EpisodesState.Data -> render(state)
                    is EpisodesState.Loading -> renderLoading()
                }
            }

        // Both event streams are moved to the main scheduler before they reach the selection view
        // model or the menu router.
        seasonsViewModel += seasonsViewModel.openEpisode
            .observeOn(schedulersSet.main)
            .subscribeNoErrors(selectionViewModel::selectItem)

        seasonsViewModel += seasonsViewModel.openContextMenu
            .observeOn(schedulersSet.main)
            .subscribeNoErrors(menuRouter::showMenu)
    }

    private fun render(data: SeasonsState.Data) {
        val context = requireContext()
        val inflater = LayoutInflater.from(context)

        // Tabs are cleared first so that a second render would not duplicate them. All tabs are
        // added unselected and only the first is selected afterwards.
        seasonsTabSelector.clearTabs()
        data.seasons.forEachIndexed { index, seasonViewData ->
            seasonsTabSelector.addTab(inflater, title = seasonViewData.title, id = index, selected = false)
        }
        seasonsTabSelector.selectTab(0)
    }

    private fun render(data: EpisodesState.Data) {
        // The progress view is hidden once a season's episodes arrive.
        progress.visibility = View.GONE
        adapter.submitList(data.episodes)
    }

    private fun renderLoading() {
        progress.visibility = View.VISIBLE
        // Empties the list while loading, so the previous season's episodes are not shown under
        // the progress view.
        adapter.submitList(emptyList())
    }

    companion object {
        /**
         * Despite its name, this key stores the series uid.
         */
        private const val KEY_VIDEO_ID = "video_id"
        private const val KEY_CHANNEL_ID = "channel_id"


        /**
         * The series uid comes from VideoItem.uid and the channel id comes from Channel.channelId.
         * Both are read back in onInit.
         */
        fun newInstance(series: VideoItem, channel: Channel): MovieEpisodesFragment {
            val args = Bundle()
                .apply {
                    setSeriesUid(this, series.uid)
                    setChannelUid(this, channel.channelId)
                }

            val fragment = MovieEpisodesFragment()
            fragment.arguments = args

            return fragment
        }


        private fun setSeriesUid(bundle: Bundle, value: String) {
            bundle.putString(
                KEY_VIDEO_ID,
                value
            )
        }

        /**
         * Reads the value that setSeriesUid stored under the same key, and returns the default
         * instead when the key is absent.
         */
        private fun getSeriesUid(bundle: Bundle): String {
            return bundle.getString(
                KEY_VIDEO_ID,
                ""
            )
        }

        private fun setChannelUid(bundle: Bundle, value: String) {
            bundle.putString(
                KEY_CHANNEL_ID,
                value
            )
        }

        /**
         * Mirrors getSeriesUid for the channel id that setChannelUid stored.
         */
        private fun getChannelUid(bundle: Bundle): String {
            return bundle.getString(
                KEY_CHANNEL_ID,
                ""
            )
        }
    }
}
