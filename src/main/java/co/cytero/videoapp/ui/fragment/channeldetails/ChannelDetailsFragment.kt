/*
 * Lists the videos of the channel handed over in the arguments. onCreate injects the dependencies
 * and reads that channel. onViewCreated wires the views, subscribes to the view model's lock icons
 * and to channelDataSource.loadChannel, then submits the loaded items to the adapter. Scrolling
 * down near the end asks the repository for more of the channel's items. A tap on a video goes to
 * sendChannelSelected, and the "more" button goes to menuRouter. View references are dropped in
 * onDestroyView, while the adapter lives as long as the fragment.
 */
package co.cytero.videoapp.ui.fragment.channeldetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.BaseSelectChannelFragment
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import tv.powr.channel.ui.adapter.ChannelDetailsAdapter
import tv.powr.discover.data.ChannelDataSource

/**
 * One channel's videos, pushed from its discover shelf: a tap plays or opens the video through the
 * hosting activity's ChannelSelectedListener, the "more" button opens its context menu. Scrolling
 * near the end loads the channel's next page.
 */
class ChannelDetailsFragment : BaseSelectChannelFragment(), ChannelsVideoItemCallback {

    @Inject
    lateinit var mDataRepository: IDataRepository

    @Inject
    lateinit var channelDataSource: ChannelDataSource

    @Inject
    lateinit var channelViewModelFactory: ChannelViewModelFactory

    @Inject
    lateinit var menuRouter: MenuRouter

    private lateinit var channel: Channel
    private var videos: RecyclerView? = null
    private var progress: View? = null
    private var empty: View? = null
    private var landActionBar: View? = null
    /**
     * Built once per fragment with this fragment as its click callback, so it outlives each view;
     * onDestroyView detaches it from the list.
     */
    private val adapter = ChannelDetailsAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first, so the @Inject fields are set before anything reads them.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onCreate(savedInstanceState)
        // newInstance is the only place shown that stores this argument; without it,
        // requireArguments throws or the cast fails.
        channel = requireArguments().getSerializable(ARG_CHANNEL) as Channel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_channel_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.channel_title).text = channel.title
        progress = view.findViewById(R.id.progress)
        empty = view.findViewById(R.id.channel_empty)
        landActionBar = view.findViewById(R.id.fake_action_bar)
        // The fake action bar's visibility follows the orientation the view is created in.
        updateLandActionBarVisibility(resources.configuration.orientation)

        val layoutManager = LinearLayoutManager(view.context)
        videos = view.findViewById<RecyclerView>(R.id.channel_videos).apply {
            this.layoutManager = layoutManager
            adapter = this@ChannelDetailsFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Fires only on downward scrolls when the last visible row is within 3 of the
                    // end; with 20 items, a last visible position of 17 (17 >= 20 - 3) triggers
                    // it. It is called again on every further scroll event in that range.
                    if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter!!.itemCount - LOAD_MORE_THRESHOLD) {
                        mDataRepository.loadMoreChannelItemsIfNeeded(channel)
                    }
                }
            })
        }

        // The view model is scoped to this fragment and is given the channel on every view
        // creation.
        val viewModel = ViewModelProvider(this, channelViewModelFactory)[ChannelViewModel::class.java]
        viewModel.setChannel(channel)
        // A lock icon that changes redraws the cards.
        disposeOnDetach(viewModel.lockIconsToShow
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { adapter.notifyDataSetChanged() })

        // The progress stays visible until loadChannel delivers either items or an error.
        showLoadingProgress()
        disposeOnDetach(channelDataSource.loadChannel(channel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->
                hideLoadingProgress()
                adapter.submitList(items)
                // An empty result and a failed load both show the empty view; the failure is only
                // logged.
                empty?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }, { e ->
                DPLog.e(e)
                hideLoadingProgress()
                empty?.visibility = View.VISIBLE
            }))
    }

    override fun onDestroyView() {
        // Detaches the fragment-owned adapter from the RecyclerView before the view references are
        // cleared.
        videos?.adapter = null
        videos = null
        progress = null
        empty = null
        landActionBar = null
        super.onDestroyView()
    }

    /**
     * Read by the base class; it returns null once the view is destroyed.
     */
    override fun getLoadingProgressView(): View? = progress

    override fun getLandActionBarView(): View? = landActionBar

    override fun onChannelVideoSelected(position: Int, videoItem: VideoItem) {
        // Passes null as the first argument, along with this channel and the tapped video; the
        // position is not used.
        sendChannelSelected(null, channel, videoItem)
    }

    override fun onMoreActionsClicked(videoItem: VideoItem) {
        menuRouter.showMenu(ContextVideoItem(channel, videoItem))
    }

    companion object {
        private const val ARG_CHANNEL = "channel"
        private const val LOAD_MORE_THRESHOLD = 3

        @JvmStatic
        fun newInstance(channel: Channel) = ChannelDetailsFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_CHANNEL, channel) }
        }
    }
}
