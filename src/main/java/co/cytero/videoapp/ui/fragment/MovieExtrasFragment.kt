/*
 * Shows the extras list for one video in a vertical RecyclerView. The video and channel are read
 * in onCreateView from the arguments that newInstance writes. onCreateView also picks an adapter
 * by the current appearance setting. onActivityCreated then fetches the extras from the injected
 * repository and submits them to that adapter. Adapter callbacks send a chosen extra to the
 * activity-scoped SelectionViewModel or open a context menu through MenuRouter. The lifecycle
 * order matters: injection in onCreate, then views, video and adapter in onCreateView, then the
 * query in onActivityCreated, because each step reads lateinit fields set by the one before it.
 */
package co.cytero.videoapp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.adapter.BaseExtraAdapter
import co.cytero.videoapp.ui.adapter.BlazeExtraAdapter
import co.cytero.videoapp.ui.adapter.FixedSpacesItemDecoration
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.settings.AppearanceConfig
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class MovieExtrasFragment : BaseFragment() {

    companion object {

        private const val ARG_VIDEO = "video"
        private const val ARG_CHANNEL = "channel"

        @JvmStatic
        fun newInstance(series: VideoItem, channel: Channel): MovieExtrasFragment {
            return MovieExtrasFragment().apply {
                val args = Bundle().apply {
                    putSerializable(ARG_VIDEO, series)
                    putSerializable(ARG_CHANNEL, channel)
                }
                arguments = args
            }
        }
    }

    private lateinit var list: RecyclerView
    private lateinit var progress: View

    /**
     * Obtained from the activity's ViewModelProvider, so other fragments of the same activity
     * share it. The adapter callbacks read it, so they throw if they fire before onActivityCreated
     * has run.
     */
    internal lateinit var selectionViewModel: SelectionViewModel

    @Inject
    lateinit var mDataRepository: IDataRepository

    @Inject
    lateinit var menuRouter: MenuRouter

    private lateinit var video: VideoItem
    /**
     * Internal so the inner adapters' menu callbacks can wrap each video with it in
     * ContextVideoItem.
     */
    internal lateinit var channel: Channel

    private lateinit var adapter : ListAdapter<VideoItem, *>

    override fun getLoadingProgressView() = progress

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs here, before onActivityCreated reads mDataRepository and before any menu
        // callback uses menuRouter.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_movies_extras, container, false)
        list = view.findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        progress = view.findViewById(R.id.progress)

        video = requireArguments().getSerializable(ARG_VIDEO) as VideoItem
        channel = requireArguments().getSerializable(ARG_CHANNEL) as Channel

        list.addItemDecoration(FixedSpacesItemDecoration(
                resources.getDimensionPixelOffset(R.dimen.small_margin)))

        // Only BLAZE gets the Blaze adapter, and every other appearance value falls back to
        // ExtraAdapter. Both are typed as ListAdapter<VideoItem, *>, so submitList works the same
        // for either.
        adapter = when(AppearanceConfig.get()) {
            AppearanceConfig.BLAZE -> BlazeExtrasAdapter()
            else -> ExtraAdapter()
        }
        list.adapter = adapter

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        selectionViewModel = ViewModelProvider(requireActivity()).get(SelectionViewModel::class.java)

        // Series and episodes of a series use the series extras endpoint
        val single = if (video.isSeries || video.hasSeries())
            mDataRepository.getSeriesExtras(video.uid)
        else
            mDataRepository.getMovieExtras(video.uid)

        // Results are observed on the main thread because both branches touch views. On error the
        // progress is hidden and the list simply stays empty.
        val disposable = single.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    hideLoadingProgress()
                    adapter.submitList(list)
                } , {
                    hideLoadingProgress()
                })

        // Registers the subscription with the base fragment's detach handling, so the request is
        // tied to this fragment's attachment.
        disposeOnDetach(disposable)
    }

    /**
     * An inner class so its lambdas can reach this fragment's selectionViewModel, menuRouter and
     * channel. requireContext() in the constructor call is only valid while the fragment is
     * attached, which holds in onCreateView. The first callback turns the extras list into an
     * array with the tapped position for SelectedItem.selectExtra.
     */
    private inner class ExtraAdapter
        : BaseExtraAdapter(requireContext(), { extras, position, movie ->
            selectionViewModel.selectItem(SelectedItem.selectExtra(extras.toTypedArray(), position, movie))
        }, { video ->
            menuRouter.showMenu(ContextVideoItem(channel, video))
        })

    /**
     * Uses the same two callbacks as ExtraAdapter, built on BlazeExtraAdapter instead of
     * BaseExtraAdapter.
     */
    private inner class BlazeExtrasAdapter
        : BlazeExtraAdapter(requireContext(), { extras, position, movie ->
            selectionViewModel.selectItem(SelectedItem.selectExtra(extras.toTypedArray(), position, movie))
        }, { video ->
            menuRouter.showMenu(ContextVideoItem(channel, video))
        })

}
