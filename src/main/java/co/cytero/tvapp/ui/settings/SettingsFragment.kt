/*
 * Shows SettingsViewModel's menu as one leanback row and passes clicks back to it. Fields are
 * injected in onCreate, and the view model is built lazily from them. State and event streams are
 * subscribed in onViewCreated and cleared in onDestroyView, so each new view subscribes again. The
 * login screen is started for a result, and its return triggers a refresh.
 */
package co.cytero.tvapp.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.lifecycle.ViewModelProvider
import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.billing.Billing
import co.cytero.core.data.ConsumerProvider
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.domain.auth.AuthInteractorTv
import co.cytero.tvapp.ui.activity.AuthByCodeActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.services.purchase.PurchaseService
import co.cytero.videoapp.util.ApplicationSettings
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import tv.powr.privacy.ketch.domain.KetchProvider
import tv.powr.privacy.ketch.ui.tv.KetchActivity

/**
 * The TV settings page: one row with an item for each SettingsViewModel menu entry, under the
 * signed-in user's email. Selecting an item hands it to the view model, whose events open the
 * screens.
 */
class SettingsFragment : RowsSupportFragment() {

    /**
     * These fields are lateinit, filled by inject() in onCreate and read by the lazy viewModel.
     */
    @Inject lateinit var authInteractor: AuthInteractorTv
    @Inject lateinit var schedulers: SchedulersSet
    @Inject lateinit var subscriptionRepository: ISubscriptionRepository
    @Inject lateinit var purchaseService: PurchaseService
    @Inject lateinit var consumerProvider: ConsumerProvider
    @Inject lateinit var ketchProvider: KetchProvider
    @Inject lateinit var billing: Billing
    @Inject lateinit var appSettings: ApplicationSettings
    @Inject lateinit var screenAnalytics: ScreenAnalytics

    /**
     * Lazy so the factory gets the injected fields. ViewModelProvider returns the same
     * SettingsViewModel for this fragment across configuration changes.
     */
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProvider(
            this,
            SettingsViewModel.Factory(authInteractor, schedulers, subscriptionRepository, purchaseService,
                billing, consumerProvider, ketchProvider, appSettings)
        )[SettingsViewModel::class.java]
    }

    /**
     * Holds the menu entries; rows wraps it in a single ListRow that is rebuilt on each Menu
     * state.
     */
    private val items = ArrayObjectAdapter(SettingPresenter())
    private val rows = ArrayObjectAdapter(ListRowPresenter())
    /**
     * Cleared rather than disposed in onDestroyView, so it can collect the next view's
     * subscriptions.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onCreate(savedInstanceState)
        adapter = rows
        // The cast holds because the only row's adapter is filled from state.items.
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            viewModel.onMenuItemSelected(item as SettingsViewModel.MenuItem)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        disposables.add(viewModel.state.subscribeNoErrors { state ->
            if (state is SettingsViewModel.State.Menu) {
                // The diff callback updates only changed entries instead of replacing the whole
                // list.
                items.setItems(state.items, SettingDiffCallback())
                // A null current user gives an empty header title.
                rows.setItems(listOf(ListRow(HeaderItem(state.currentUser.orEmpty()), items)), null)
            }
            // Runs for every state, not only Menu, so the host is told the page is ready even
            // before a menu exists. fragmentHost may be null, and then nothing is notified.
            mainFragmentAdapter.fragmentHost?.notifyDataReady(mainFragmentAdapter)
        })
        disposables.add(viewModel.events.subscribeNoErrors { event ->
            when (event) {
                // The result comes back to onActivityResult under REQUEST_LOGIN.
                SettingsViewModel.Event.LogIn ->
                    AuthByCodeActivity.startForResult(this, REQUEST_LOGIN, false)
                is SettingsViewModel.Event.OpenUrl ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(event.url)))
                // The quality picker is a guided step added to the activity's fragment manager,
                // above the browse screen.
                SettingsViewModel.Event.OpenQuality ->
                    GuidedStepSupportFragment.add(requireActivity().supportFragmentManager, QualitySelectionFragment.newInstance())
                SettingsViewModel.Event.OpenKetch ->
                    startActivity(Intent(requireContext(), KetchActivity::class.java))
                is SettingsViewModel.Event.ShowToast ->
                    Toast.makeText(requireContext(), event.messageId, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Tracked on each resume, so returning from another screen counts again.
        screenAnalytics.trackScreen(Screen.Settings)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Signed in or not, the menu is built again: LogIn turns into LogOut
        if (requestCode == REQUEST_LOGIN) viewModel.refresh()
    }

    override fun onDestroyView() {
        // Cleared before super so no event reaches views being torn down.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * The root of tv_card_setting must be a TextView, or the casts below fail.
     */
    private class SettingPresenter : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tv_card_setting, parent, false))

        override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
            val view = viewHolder.view as TextView
            view.text = (item as SettingsViewModel.MenuItem).title(view.context)
        }

        /**
         * Clears the text so a recycled view shows no stale title.
         */
        override fun onUnbindViewHolder(viewHolder: ViewHolder) {
            (viewHolder.view as TextView).text = null
        }
    }

    companion object {
        /**
         * Uses the login activity's own request code, so the check in onActivityResult matches
         * what startForResult sends.
         */
        private const val REQUEST_LOGIN = AuthByCodeActivity.REQUEST_CODE
    }
}
