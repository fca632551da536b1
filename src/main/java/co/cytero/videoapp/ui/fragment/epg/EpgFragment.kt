/*
 * Passive view of EpgPresenter, which calls the View methods below to feed data and to switch
 * between portrait and landscape. The presenter comes from a lazily built factory that holds the
 * app component, and the factory is disposed in onDestroy. onCreateView looks up the views, then
 * ties the channel rows and the time line to one HorizontalScrollSync. It also gives the presenter
 * an EpgRefresher whose offset callback moves the current-time arrow. The ad banner is created and
 * removed in setupAdBanner and is destroyed together with the view.
 */
package co.cytero.videoapp.ui.fragment.epg

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.Category
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.LiveChannelCategory
import co.cytero.core.api.model.Thumbnail
import co.cytero.extenstions.find
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthActivity
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.adapter.epg.channels.EpgChannelsAdapter
import co.cytero.videoapp.ui.adapter.epg.channels.EpgModel
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.view.CyteroImageView
import co.cytero.videoapp.ui.view.TickerView
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import co.cytero.videoapp.ui.viewmodel.playback.di.PlaybackFactory
import co.cytero.videoapp.viewmodels.ToolbarViewModel
import javax.inject.Inject
import tv.powr.banner.api.BannerParams
import tv.powr.banner.api.BannerViewController

/**
 * The phone live TV guide of one EPG tab (the left menu's "epg" items): the playing channel on
 * top, in portrait the category tabs, the time line and a row per channel with its programmes.
 * A tapped channel plays inline; landscape (the fullscreen button or turning the phone) shows the
 * player alone with the current programme over it. EpgPresenter drives it.
 */
class EpgFragment : BasePresenteredFragment<MainRouter, EpgPresenter>(), EpgPresenter.View {

    @Inject
    lateinit var bannerViewControllerFactory: BannerViewController.Factory

    @Inject
    lateinit var screenAnalytics: ScreenAnalytics

    /**
     * Created on first use, which is createPresenter, and shared by that call and onDestroy.
     */
    private val presenterFactory: EpgPresenterFactory by lazy {
        val component = CyteroApplication.getInstance().appComponent
        EpgPresenterFactory.Impl(component, PlaybackFactory.Impl(component))
    }

    private lateinit var root: ViewGroup
    private lateinit var videoContainer: View
    private lateinit var playerView: PlayerView
    private lateinit var thumbnail: CyteroImageView
    private lateinit var videoProgress: ProgressBar
    private lateinit var videoError: TextView
    private lateinit var castDeviceName: TextView
    private lateinit var fullscreenInfo: View
    private lateinit var fullscreenTitle: TickerView
    private lateinit var fullscreenTime: TextView
    private lateinit var fullscreenDescription: TextView
    private lateinit var guide: View
    private lateinit var currentTime: TextView
    private lateinit var timeline: RecyclerView
    private lateinit var channels: RecyclerView
    private lateinit var arrow: View
    private lateinit var progress: ProgressBar
    private lateinit var loadError: TextView
    private lateinit var bannerContainer: FrameLayout

    private lateinit var scrollSync: EpgChannelsAdapter.HorizontalScrollSync
    private lateinit var channelsAdapter: EpgChannelsAdapter
    private val timesAdapter = TimesAdapter()
    private var banner: BannerViewController? = null
    private var bannerConfig: AdConfig? = null
    private var arrowOffset = 0
    private var castEnabled = false

    override fun onAttach(context: Context) {
        // Injected before super.onAttach, so the @Inject fields are set from then on.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun createPresenter(): EpgPresenter {
        // The category must have been stored by newInstance; the selected channel id may be null.
        val arguments = requireArguments()
        // Scoped to the activity, so the presenter shares the toolbar state with it.
        val toolbarViewModel = ViewModelProvider(requireActivity()).get(ToolbarViewModel::class.java)
        return presenterFactory.createEpgPresenter(
            this,
            arguments.getSerializable(KEY_CATEGORY) as Category,
            arguments.getString(KEY_SELECTED_CHANNEL_ID),
            toolbarViewModel
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_epg, container, false) as ViewGroup
        root = view
        videoContainer = view.find(R.id.epg_video_container)
        playerView = view.find(R.id.epg_player_view)
        thumbnail = view.find(R.id.epg_thumbnail)
        videoProgress = view.find(R.id.epg_video_progress)
        videoError = view.find(R.id.epg_video_error)
        castDeviceName = view.find(R.id.epg_cast_device_name)
        fullscreenInfo = view.find(R.id.epg_fullscreen_info)
        fullscreenTitle = view.find(R.id.epg_fullscreen_title)
        fullscreenTime = view.find(R.id.epg_fullscreen_time)
        fullscreenDescription = view.find(R.id.epg_fullscreen_description)
        guide = view.find(R.id.epg_guide)
        currentTime = view.find(R.id.epg_current_time)
        timeline = view.find(R.id.epg_timeline)
        channels = view.find(R.id.epg_channels)
        arrow = view.find(R.id.epg_arrow)
        progress = view.find(R.id.epg_progress)
        loadError = view.find(R.id.epg_load_error)
        bannerContainer = view.find(R.id.epg_banner_container)

        // The scroll sync and the EpgRefresher are both built with this pixel width of half an
        // hour, so rows, time line and arrow use one time-to-pixel scale.
        val halfHourWidth = resources.getDimensionPixelSize(R.dimen.epg_half_hour_width)
        // The lambda re-places the arrow whenever the scroll sync invokes it.
        scrollSync = EpgChannelsAdapter.HorizontalScrollSync(halfHourWidth) { placeArrow() }
        // Tapping the row that is already selected does nothing, so the playing channel is not
        // selected a second time.
        channelsAdapter = EpgChannelsAdapter(scrollSync) { channel, position ->
            if (!presenter.isSamePositionSelected(position)) presenter.selectChannel(channel, position)
        }
        channels.layoutManager = EpgLinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        channels.adapter = channelsAdapter
        channels.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only finger drags report a category; the presenter's own scrolls and the
                // settling after a fling are ignored.
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) return
                val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                categoryNameAt(first)?.let { presenter.onCategoryScrolled(it) }
            }
        })
        timeline.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        timeline.adapter = timesAdapter
        // Registering the time line makes it scroll horizontally together with the programme rows.
        scrollSync.add(timeline)
        // Any tap on the video area asks the presenter to toggle fullscreen.
        videoContainer.setOnClickListener { presenter.onCLickChangeFullscreenDisplayState() }

        // A new refresher is installed on every view creation. Its offset is kept so placeArrow
        // can run again when only the scroll position changes.
        presenter.epgRefresher = EpgRefresher(halfHourWidth) { offset ->
            arrowOffset = offset
            placeArrow()
        }
        return view
    }

    override fun onDestroyView() {
        // The banner's view sits in bannerContainer, which goes away with this view.
        destroyBanner()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposed with the fragment, not the view, because the lazy factory outlives view
        // recreation.
        presenterFactory.dispose()
        super.onDestroy()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) screenAnalytics.trackScreen(Screen.Epg)
    }

    /**
     * A screen shown over the guide (e.g. the movie details) covers the player: the presenter
     * treats the guide as hidden while it is there.
     */
    fun handleOverlayVisibility(isVisible: Boolean) {
        presenter.changeOverlayVisibility(isVisible)
    }

    /**
     * The name of the category whose rows include the given position.
     */
    private fun categoryNameAt(position: Int): String? {
        // Walks back from position toward 0, and the first LiveChannelCategory found names the
        // rows. A NO_POSITION of -1 gives an empty range and returns null.
        for (i in position downTo 0) {
            val item = channelsAdapter.getItem(i)
            if (item is LiveChannelCategory) return item.name
        }
        return null
    }

    private fun placeArrow() {
        // x = channel column width + time offset − horizontal scroll; for example, a 100 px
        // column, a 250 px offset and 200 px scrolled put the arrow at 150 px.
        arrow.translationX = (resources.getDimensionPixelSize(R.dimen.epg_channel_column_width) + arrowOffset - scrollSync.offset).toFloat()
    }

    private fun destroyBanner() {
        // The view is removed before destroy. Resetting both fields lets setupAdBanner build a
        // banner again for any config.
        banner?.let {
            bannerContainer.removeView(it.view)
            it.destroy()
        }
        banner = null
        bannerConfig = null
    }

    // EpgPresenter.View

    override fun restartChannelsVideo(item: LiveChannel) {
        // Marks the playing row in the adapter and shows the channel's thumbnail, or passes null
        // when it has none.
        channelsAdapter.selectedChannelId = item.channelId
        thumbnail.showThumbnail(item.thumbnails?.get()?.let { Thumbnail.Fixed(it) })
    }

    override fun getApplicationContext(): Context = requireContext().applicationContext

    /**
     * Without background playback the player is not kept for the audio service when the guide
     * is hidden.
     */
    override fun isSkipRunningAudioService(): Boolean =
        !CyteroApplication.getInstance().appComponent.providePlaybackBackgroundSettingsProvider().isActive()

    override fun getLoadingProgressView(): View = progress

    override fun showLoadError(message: Int) {
        loadError.setText(message)
        loadError.visibility = View.VISIBLE
    }

    override fun hideLoadError() {
        loadError.visibility = View.GONE
    }

    override fun refreshData(epgModel: EpgModel) {
        channelsAdapter.setModel(epgModel)
    }

    override fun refreshTimes() {
        // One HALF_HOUR_MS duration is aligned per mark, so four marks are aligned as four
        // half-hour cells.
        timesAdapter.times = presenter.epgRefresher.times
        scrollSync.align(timeline, timesAdapter.times.map { EpgRefresher.HALF_HOUR_MS })
    }

    override fun timeChangedEverySecond(time: Long) {
        // The tick only moves the arrow; the time itself is not used here.
        presenter.epgRefresher.refreshArrowPosition()
    }

    override fun setThumbnailVisibility(isVisible: Boolean) {
        thumbnail.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showLoadingVideoProgress() {
        videoProgress.visibility = View.VISIBLE
    }

    override fun hideLoadingVideoProgress() {
        videoProgress.visibility = View.GONE
    }

    override fun getRoot(): ViewGroup = root

    override fun getPlayerView(): PlayerView = playerView

    override fun setKeepScreenOn(keepScreenOn: Boolean) {
        root.keepScreenOn = keepScreenOn
    }

    override fun refreshCurrentTime(formattedTime: String) {
        currentTime.text = formattedTime
    }

    override fun refreshFullscreenInfo(
        categoryLiveChannelIntervalEntry: LiveChannel.IntervalEntry,
        state: EpgPresenter.FullscreenInfoState
    ) {
        // Info is shown for VISIBLE, COLLAPSED and EXPANDED; any other state hides it.
        val shown = state == EpgPresenter.FullscreenInfoState.VISIBLE ||
                state == EpgPresenter.FullscreenInfoState.COLLAPSED ||
                state == EpgPresenter.FullscreenInfoState.EXPANDED
        fullscreenInfo.visibility = if (shown) View.VISIBLE else View.GONE
        // Interval entries that are not LiveChannel.Entry get an empty title and no description,
        // but their start and stop times are still shown.
        val entry = categoryLiveChannelIntervalEntry as? LiveChannel.Entry
        fullscreenTitle.setText(entry?.title.orEmpty())
        fullscreenTime.text = getString(
            R.string.epg_duration_template,
            TimesUtils.formatEpgTime(categoryLiveChannelIntervalEntry.startTime),
            TimesUtils.formatEpgTime(categoryLiveChannelIntervalEntry.stopTime)
        )
        fullscreenDescription.text = entry?.description
        fullscreenDescription.visibility =
            if (state == EpgPresenter.FullscreenInfoState.EXPANDED) View.VISIBLE else View.GONE
        // The ticker scrolls only while the info is shown.
        if (shown) fullscreenTitle.startScroll() else fullscreenTitle.stopScroll()
    }

    override fun displayPortraitViews(isPortrait: Boolean) {
        guide.visibility = if (isPortrait) View.VISIBLE else View.GONE
    }

    override fun refreshVideoSurfaceContainer(isPortrait: Boolean) {
        videoContainer.layoutParams = videoContainer.layoutParams.apply {
            // Portrait height uses a 16:9 ratio of the screen width, so 1080 px gives 1080*9/16 =
            // 607 after integer division; landscape fills the parent.
            height = if (isPortrait) resources.displayMetrics.widthPixels * 9 / 16 else ViewGroup.LayoutParams.MATCH_PARENT
        }
        // The banner is shown only in portrait.
        bannerContainer.visibility = if (isPortrait) View.VISIBLE else View.GONE
    }

    override fun refreshNavigationModel(isPortrait: Boolean) {
        val navigationViewModel = ViewModelProvider(requireActivity()).get(NavigationViewModel::class.java)
        val state = if (isPortrait) NavigationState.EPG_PORTRAIT else NavigationState.EPG_LANDSCAPE
        // The opposite orientation's state goes to popStateIfEquals first. This state is then
        // pushed only when it is not already current, so repeated calls push it once.
        navigationViewModel.popStateIfEquals(if (isPortrait) NavigationState.EPG_LANDSCAPE else NavigationState.EPG_PORTRAIT)
        if (!navigationViewModel.isCurrentState(state)) navigationViewModel.pushState(state)
    }

    override fun refreshVideoSurfaceVisibility(visibility: Int) {
        videoContainer.visibility = visibility
    }

    /**
     * A null config removes the banner (landscape, or no ad for this guide).
     */
    override fun setupAdBanner(bannerConfig: AdConfig?) {
        // An equal config keeps the existing banner, so repeated calls do not reload the ad.
        if (bannerConfig == this.bannerConfig) return
        destroyBanner()
        if (bannerConfig == null) return
        // A null config has already returned above, so a banner-sized controller is built from the
        // ad unit id. It is added, loaded and remembered together with its config.
        val controller = bannerViewControllerFactory.create(
            requireContext(),
            BannerParams(adUnitId = bannerConfig.adUnitId, size = BannerParams.Size.Banner)
        )
        bannerContainer.addView(controller.view)
        controller.load()
        banner = controller
        this.bannerConfig = bannerConfig
    }

    override fun scrollAboveBanner(position: Int) {
        channels.smoothScrollToPosition(position)
    }

    override fun showError(message: Int) {
        showError(getString(message))
    }

    override fun showError(message: String) {
        videoError.text = message
        videoError.visibility = View.VISIBLE
    }

    override fun clearError() {
        videoError.visibility = View.GONE
    }

    override fun setCastVisibility(isVisible: Boolean) {
        // Only stored; the device name view reflects it at the next setCastDevicNameVisibility
        // call.
        castEnabled = isVisible
    }

    override fun setCastDevicNameVisibility(isVisible: Boolean) {
        // The name shows only when it is asked for and casting is enabled.
        castDeviceName.visibility = if (isVisible && castEnabled) View.VISIBLE else View.GONE
    }

    override fun setCastDeviceName(castDeviceName: String) {
        this.castDeviceName.text = getString(R.string.casting_message_format, castDeviceName)
    }

    override fun setArrowVisibility(isDisplayed: Boolean) {
        arrow.visibility = if (isDisplayed) View.VISIBLE else View.GONE
    }

    /**
     * Jumps without animation, unlike the category scroll below.
     */
    override fun scrollToPosition(position: Int) {
        channels.scrollToPosition(position)
    }

    /**
     * Smooth, with the category's header brought to the top (EpgLinearLayoutManager).
     */
    override fun scrollToCategoryPosition(position: Int) {
        channels.smoothScrollToPosition(position)
    }

    override fun openInfo(infoParameters: InfoActivity.Parameters) {
        InfoActivity.start(requireActivity(), infoParameters)
    }

    override fun openLogin(parameters: EmailAuthParameters) {
        EmailAuthActivity.start(requireActivity(), parameters)
    }

    /**
     * The time line's half-hour marks.
     */
    private class TimesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each assignment redraws the whole time line.
         */
        var times: List<Long> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = times.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_epg_time, parent, false)) {}

        /**
         * The root of item_epg_time must be a TextView, or this cast fails.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = TimesUtils.formatEpgTime(times[position])
        }
    }

    companion object {
        private const val KEY_CATEGORY = "KEY_CATEGORY"
        private const val KEY_SELECTED_CHANNEL_ID = "KEY_SELECTED_CHANNEL_ID"

        /**
         * The guide of an EPG tab; a given channel is selected once its data arrives.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(category: Category, selectedChannelId: String? = null): EpgFragment =
            EpgFragment().apply {
                // A null selectedChannelId is stored as null, and createPresenter reads it back
                // that way.
                arguments = Bundle().apply {
                    putSerializable(KEY_CATEGORY, category)
                    putString(KEY_SELECTED_CHANNEL_ID, selectedChannelId)
                }
            }
    }
}
