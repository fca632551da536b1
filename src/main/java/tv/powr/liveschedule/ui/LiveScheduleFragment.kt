/*
 * Shows the live schedule for one asset in a swipe-to-refresh list, driven by a view model built
 * from the asset id and label passed in the arguments. onInit builds the component, wires the
 * views and then subscribes to the view model; initViews must come first because the state
 * callbacks read fields that throw until assigned. Refresh requests go through refreshSignal: a
 * swipe sends Hard and each onResume sends Soft. The state stream switches between loading, error,
 * empty and data rendering, and play selections are passed to the hosting activity.
 */
package tv.powr.liveschedule.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.cytero.common.patterns.AsyncCompositeDelegateAdapter
import co.cytero.core.BaseFragment
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.event.ChannelSelectedListener
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlin.properties.Delegates
import tv.powr.core.ui.adapters.SectionAdapter
import tv.powr.core.ui.adapters.SectionViewData
import tv.powr.liveschedule.di.LiveScheduleComponent
import tv.powr.liveschedule.di.LiveScheduleDependencies
import tv.powr.liveschedule.ui.viewmodel.LiveScheduleState
import tv.powr.liveschedule.ui.viewmodel.LiveScheduleViewModel
import tv.powr.liveschedule.ui.viewmodel.LiveScheduleViewModel.Refresh

class LiveScheduleFragment : BaseFragment(R.layout.fragment_live_schedule) {

  /**
   * Delegates.notNull fields throw IllegalStateException if read before initViews assigns them.
   */
  private var swipeRefreshLayout: SwipeRefreshLayout by Delegates.notNull()
  private var landscapeActionBar: ViewGroup by Delegates.notNull()
  private var recyclerView: RecyclerView by Delegates.notNull()
  private var error: TextView by Delegates.notNull()

  /**
   * A PublishSubject does not replay, so a Refresh emitted before observeState subscribes reaches
   * no one.
   */
  private val refreshSignal: PublishSubject<LiveScheduleViewModel.Refresh> = PublishSubject.create()
  private var adapter: AsyncCompositeDelegateAdapter<SectionViewData> by Delegates.notNull()

  public override fun onInit(
    view: View,
    fragmentHolder: FragmentHolder,
    component: AppComponent
  ): Disposable {

    val bundle: Bundle = requireArguments()

    // The cast throws ClassCastException if the app component does not implement
    // LiveScheduleDependencies.
    val dependencies = component as LiveScheduleDependencies

    // Both keys are required, and requireNotNull throws IllegalArgumentException when one is
    // absent, for example when the fragment was not made through newInstance.
    val assetId = requireNotNull(bundle.getString(ASSET_ID))
    val label = requireNotNull(bundle.getString(LABEL))

    val liveScheduleComponent = LiveScheduleComponent.Default.Factory.create(
      dependencies,
      assetId,
      label,
      fragmentHolder.visibility
    )

    val viewModel = liveScheduleComponent.provideLiveScheduleViewModel()

    initViews(view, viewModel)
    observeState(viewModel)

    // The component is itself the Disposable that onInit returns.
    return liveScheduleComponent
  }

  private fun initViews(
    view: View,
    viewModel: LiveScheduleViewModel
  ) {
    swipeRefreshLayout = view.find(R.id.swipe_to_refresh)
    landscapeActionBar = view.find(R.id.landscape_action_bar)
    recyclerView = view.find(R.id.list)
    error = view.find(R.id.error)

    adapter = AsyncCompositeDelegateAdapter(
      SectionViewData.DIFF,
      SectionAdapter(
        onClick = viewModel::playLiveEvent,
        onContextMenuClick = viewModel::showContextMenu
      )
    ).apply {
      // PREVENT_WHEN_EMPTY delays scroll-state restoration until the adapter holds items, so a
      // saved position lands on real rows rather than an empty list.
      stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    recyclerView.setHasFixedSize(true)
    recyclerView.adapter = adapter

    // Sets the initial visibility from the current orientation; onConfigurationChanged keeps it in
    // step afterwards.
    landscapeActionBar.setVisible(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    swipeRefreshLayout.setOnRefreshListener { refreshSignal.onNext(Refresh.Hard) }
  }

  override fun onResume() {
    super.onResume()
    // Each return to the foreground asks for a Soft refresh.
    refreshSignal.onNext(Refresh.Soft)
  }

  private fun observeState(viewModel: LiveScheduleViewModel) {

    // Both descriptions are formatted once with the label argument, then announced for
    // accessibility when loading starts and when data arrives.
    val loadingLiveScheduleDescription = getString(
      R.string.hint_loading,
      arguments?.getString(LABEL)
    )

    val updatedLiveScheduleDescription = getString(
      R.string.hint_loaded,
      arguments?.getString(LABEL)
    )

    viewModel += viewModel
      .state
      .subscribeNoErrors { state ->

        when (state) {
          is LiveScheduleState.Loading -> {
            // The spinner shows only when showRefresh is true, and the current list stays on
            // screen while loading.
            swipeRefreshLayout.isRefreshing = state.showRefresh
            error.setVisible(false)

            swipeRefreshLayout.announceForAccessibility(loadingLiveScheduleDescription)
          }
          is LiveScheduleState.Error -> {
            swipeRefreshLayout.isRefreshing = false
            error.setVisible(true)
            error.text = resources.getString(state.message)

            // Error and Empty render alike: the spinner stops, the state's message appears and the
            // list is cleared.
            adapter.submitList(emptyList())
          }
          is LiveScheduleState.Empty -> {
            swipeRefreshLayout.isRefreshing = false
            error.setVisible(true)
            error.text = resources.getString(state.message)

            adapter.submitList(emptyList())
          }
          is LiveScheduleState.Data -> {
            swipeRefreshLayout.isRefreshing = false
            error.setVisible(false)

            adapter.submitList(state.schedule)

            recyclerView.announceForAccessibility(updatedLiveScheduleDescription)
          }
        }
      }

    viewModel += viewModel
      .startPlayer
      .subscribeNoErrors { (channel, videoItem) ->
        with(requireActivity()) {
          // When the host activity does not implement ChannelSelectedListener, play selections are
          // ignored.
          if (this is ChannelSelectedListener) {
            this.onLiveEventSelected(channel, videoItem)
          }
        }
      }

    // Each Refresh value, Soft or Hard, goes straight to viewModel.refresh.
    viewModel += refreshSignal
      .subscribeNoErrors(viewModel::refresh)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    landscapeActionBar.setVisible(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
  }

  companion object {
    private const val ASSET_ID = "assetId"
    private const val LABEL = "label"

    @JvmStatic
    fun newInstance(assetId: String, label: String) =
      LiveScheduleFragment().apply {
        arguments = bundleOf(
          ASSET_ID to assetId,
          LABEL to label
        )
      }
  }
}
