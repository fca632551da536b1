/*
 * Shows a live schedule screen inside a Leanback browse host by swapping one child fragment in
 * R.id.root between loading, error and list views, following the view model's state. The asset id
 * and label arguments feed both the list fragment and the injected component, which also receives
 * visibilityEmitter. The component is created in onCreate and disposed in onDestroy. Each new view
 * notifies the host, shows loading and subscribes to state. onResume then asks for a soft refresh
 * and emits true, and onPause emits false.
 */
package co.cytero.tvapp.ui.liveSchedule

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.brand.BaseBrandFragment
import co.cytero.tvapp.ui.error.ErrorMessageFragment
import co.cytero.tvapp.ui.loading.LoadingFragment
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import io.reactivex.subjects.PublishSubject
import tv.powr.liveschedule.di.LiveScheduleComponentFactory
import tv.powr.liveschedule.di.LiveScheduleDependencies
import tv.powr.liveschedule.ui.viewmodel.LiveScheduleState
import tv.powr.liveschedule.ui.viewmodel.LiveScheduleViewModel

class LiveScheduleRootFragment : BaseBrandFragment(R.layout.tv_fragment_live_schedule),
    BrowseSupportFragment.MainFragmentAdapterProvider {

    companion object {
        private const val ASSET_ID = "ASSET_ID_ARG"
        private const val LABEL = "LABEL_ARG"

        fun newInstance(assetId: String, label: String) = LiveScheduleRootFragment().apply {
            arguments = bundleOf(
                    ASSET_ID to assetId,
                    LABEL to label
            )
        }
    }

    /**
     * requireNotNull throws if the argument is absent, so the fragment must be built through
     * newInstance.
     */
    private val assetId by lazy { requireNotNull(requireArguments().getString(ASSET_ID)) }
    private val label by lazy { requireNotNull(requireArguments().getString(LABEL)) }
    /**
     * One instance is reused, so each Data state re-shows the same list fragment, and the browse
     * host gets its adapter.
     */
    private val listFragment by lazy { LiveScheduleListFragment.newInstance(assetId, label) }

    /**
     * Lives as long as the fragment and is disposed only in onDestroy.
     */
    private val rootDisposable = MainDisposable()
    /** The current view's subscriptions: cleared in onDestroyView, made again in onViewCreated. */
    private val viewDisposable = MainDisposable()

    /**
     * A PublishSubject replays nothing, so a subscriber sees only visibility changes made after it
     * subscribes.
     */
    private val visibilityEmitter = PublishSubject.create<Boolean>()

    private val liveScheduleComponent by lazy {
        LiveScheduleComponentFactory.dependAndGet(
                (CyteroApplication.getInstance().appComponent as LiveScheduleDependencies),
                assetId,
                label,
                visibilityEmitter
        )
    }

    private val viewModel by lazy { liveScheduleComponent.provideLiveScheduleViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adding the component here creates it on first access and ties its end to
        // rootDisposable.dispose in onDestroy.
        rootDisposable += liveScheduleComponent
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainFragmentAdapter.fragmentHost.notifyDataReady(mainFragmentAdapter)
        mainFragmentAdapter.fragmentHost.notifyViewCreated(mainFragmentAdapter)
        // Loading is shown first so the container is not empty before the first state arrives.
        showLoading()
        observeState(viewModel)
    }

    override fun onResume() {
        super.onResume()
        viewModel.refresh(LiveScheduleViewModel.Refresh.Soft)
        visibilityEmitter.onNext(true)
    }

    private fun observeState(model: LiveScheduleViewModel) {
        // This subscription belongs to the view, so a recreated view does not add a second one.
        // Without the Data check, every data update would run another replace of the list fragment.
        viewDisposable += model.state
            .distinctUntilChanged { old, state ->
                // consecutive Data states are treated as unchanged
                old is LiveScheduleState.Data && state is LiveScheduleState.Data || old == state
            }
            .subscribeNoErrors { state ->
                when (state) {
                    is LiveScheduleState.Loading -> if (state.showRefresh) showLoading()
                    is LiveScheduleState.Error -> showError(state.message)
                    is LiveScheduleState.Empty -> showError(state.message)
                    is LiveScheduleState.Data -> createList()
                }
            }
    }

    private fun showLoading() {
        showFragment(LoadingFragment())
    }

    private fun showError(message: Int) {
        showFragment(ErrorMessageFragment.newInstance(message))
    }

    private fun createList() {
        showFragment(listFragment)
    }

    private fun showFragment(fragment: Fragment) {
        // Replace removes whatever child is in R.id.root, and commit schedules the transaction
        // instead of running it at once.
        childFragmentManager.beginTransaction()
            .replace(R.id.root, fragment)
            .commit()
    }

    /**
     * Reading listFragment here creates it if no Data state has appeared yet.
     */
    override fun getMainFragmentAdapter() = listFragment.mainFragmentAdapter

    override fun onPause() {
        super.onPause()
        visibilityEmitter.onNext(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clear, unlike dispose, leaves the container usable for the next onViewCreated.
        viewDisposable.clear()
    }

    override fun onDestroy() {
        rootDisposable.dispose()
        super.onDestroy()
    }
}
