/*
 * Shows a live schedule as leanback list rows and reacts to item clicks. On each view creation it
 * attaches one lazily built rows adapter, sends clicked thumbnails to the view model, and
 * subscribes to the model's state and startPlayer streams. Schedule data replaces the rows through
 * a diff. A play request starts playback in MainActivity when the event has started; otherwise it
 * caches the event and channel and opens InactiveLiveEventActivity.
 */
package co.cytero.tvapp.ui.liveSchedule

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.SinglePresenterSelector
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.CyteroApplication
import co.cytero.tvapp.ui.MainActivity
import co.cytero.tvapp.ui.activity.InactiveLiveEventActivity
import co.cytero.tvapp.ui.liveSchedule.adapter.ThumbnailListRowAdapter
import co.cytero.tvapp.ui.rowSupposrtFragment.ExpandedRowSupportFragment
import io.reactivex.rxkotlin.ofType
import tv.powr.core.ui.adapters.SectionViewData
import tv.powr.core.ui.adapters.ThumbnailViewData
import tv.powr.liveschedule.di.LiveScheduleComponentFactory
import tv.powr.liveschedule.di.LiveScheduleDependencies
import tv.powr.liveschedule.ui.viewmodel.LiveScheduleState
import tv.powr.liveschedule.ui.viewmodel.LiveScheduleViewModel

class LiveScheduleListFragment : ExpandedRowSupportFragment() {
    private val rootDisposable = MainDisposable()
    /**
     * Built once per fragment instance, so the same adapter and its rows are reused when the view
     * is recreated.
     */
    private val rowsAdapter by lazy(::createRowsAdapter)
    private val cacheRepository by lazy(::createCacheRepository)

    /**
     * The first access, through viewModel in onViewCreated, throws IllegalArgumentException if
     * LiveScheduleComponentFactory holds no component yet.
     */
    private val liveScheduleComponent by lazy(::createLiveScheduleComponent)
    /**
     * The view model is created lazily once per fragment instance, so it outlives view recreation.
     * Both subscriptions below are added to rootDisposable, which is cleared with the view.
     */
    private val viewModel by lazy { liveScheduleComponent.provideLiveScheduleViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        initViews(viewModel)
        observeState(viewModel)
    }

    private fun initViews(model: LiveScheduleViewModel) {
        adapter = rowsAdapter

        // Only ThumbnailViewData clicks reach the view model; other item types are ignored.
        setOnItemViewClickedListener(OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            if (item is ThumbnailViewData) model.playLiveEvent(item)
        })
    }

    private fun observeState(model: LiveScheduleViewModel) {
        // Only Data states reach the rows; any other state is filtered out and leaves the current
        // rows unchanged.
        rootDisposable += model.state
            .ofType<LiveScheduleState.Data>()
            .map(LiveScheduleState.Data::schedule)
            .subscribeNoErrors(onNext = { createRows(it, model) })

        // Each emission is a channel and item pair, destructured and passed to openLiveEvent in
        // swapped order.
        rootDisposable += model.startPlayer
            .subscribeNoErrors(onNext = { (channel, item) ->
                openLiveEvent(item, channel)
            })
    }

    private fun openLiveEvent(liveEvent: VideoItem, channel: Channel) {
        // When the host is not a MainActivity, the as? cast yields null and a started event is not
        // played.
        if (liveEvent.isLiveEventStarted) {
            (activity as? MainActivity)?.playVideo(channel, liveEvent)
        } else {
            // The event and channel go into the cache repository, while the activity receives only
            // the event uid and the channel code.
            cacheRepository.putItem(liveEvent)
            cacheRepository.putItem(channel)
            InactiveLiveEventActivity.show(requireContext(), liveEvent.uid, channel.code)
        }
    }

    private fun createRows(schedules: List<SectionViewData>, model: LiveScheduleViewModel) {
        // DIFF lets the adapter update only the sections that changed; the callback calls
        // model.playLiveEvent, the same path as the click listener.
        rowsAdapter.setItems(schedules, SectionViewData.DIFF) { model.playLiveEvent(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootDisposable.clear()
    }

    override fun onDestroy() {
        // Cleared, not disposed: the root fragment adds this same instance again after an error.
        rootDisposable.clear()
        super.onDestroy()
    }

    private fun createRowsAdapter() = ThumbnailListRowAdapter(SinglePresenterSelector(ListRowPresenter()))

    /**
     * Casts the application component to LiveScheduleDependencies, which throws ClassCastException
     * if the component does not implement it.
     */
    private fun createCacheRepository() =
        (CyteroApplication.getInstance().appComponent as LiveScheduleDependencies).cacheRepository()

    /**
     * The component the root fragment made for this schedule; the list is shown only after it exists.
     */
    private fun createLiveScheduleComponent() = requireNotNull(LiveScheduleComponentFactory.get())

    companion object {
        private const val ASSET_ID = "ASSET_ID_ARG"
        private const val LABEL = "LABEL_ARG"

        fun newInstance(assetId: String, label: String): LiveScheduleListFragment =
            LiveScheduleListFragment().apply {
                arguments = bundleOf(
                    ASSET_ID to assetId,
                    LABEL to label
                )
            }

    }
}
