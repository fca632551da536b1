/*
 * Builds the TV settings menu as a stream of states and sends one-shot UI events for the screen to
 * act on. Menu builds start at init and on every refresh, logout success or restore end, all of
 * which push into prepareMenu. Each build zips bundles, the consumer and the Ketch config into
 * createMenu, and the result reaches stateSubject on the main scheduler. Menu picks go through
 * onMenuItemSelected, which either emits an Event or starts a logout or purchase restore. Every
 * subscription is held in disposable, which onCleared disposes.
 */
package co.cytero.tvapp.ui.settings

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.CoreApplication
import co.cytero.core.api.model.ConsumerUtil
import co.cytero.core.billing.Billing
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.util.DPLog
import co.cytero.extenstions.rx2.plusAssign
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.domain.auth.AuthInteractorTv
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.services.purchase.PurchaseService
import co.cytero.videoapp.util.ApplicationSettings
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.koptional.None
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional
import tv.powr.privacy.ketch.domain.KetchProvider
import tv.powr.settings.ConsumerSettings
import tv.powr.settings.ConsumerSettingsUtil

/**
 * The disposable parameter has a default so that callers other than Factory can pass their own
 * CompositeDisposable and inspect or clear it.
 */
class SettingsViewModel(private val authInteractor: AuthInteractorTv,
                        private val schedulers: SchedulersSet,
                        private val subscriptionRepository: ISubscriptionRepository,
                        private val purchaseService: PurchaseService,
                        private val consumerProvider: ConsumerProvider,
                        private val ketchProvider: KetchProvider,
                        private val billing: Billing,
                        private val appSettings: ApplicationSettings,
                        private val disposable: CompositeDisposable = CompositeDisposable())
    : ViewModel() {

    // Restore purchases
    private var outgoingSynchronizePurchaseRequest: Completable? = null

    /**
     * create ignores modelClass and always builds a SettingsViewModel, so the cast to T only holds
     * when the caller asked for SettingsViewModel.
     */
    class Factory(val authInteractor: AuthInteractorTv,
                  val schedulers: SchedulersSet,
                  val subscriptionRepository: ISubscriptionRepository,
                  val purchaseService: PurchaseService,
                  val billing: Billing,
                  private val consumerProvider: ConsumerProvider,
                  private val ketchProvider: KetchProvider,
                  private val appSettings: ApplicationSettings) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SettingsViewModel(authInteractor,
                    schedulers,
                    subscriptionRepository,
                    purchaseService,
                    consumerProvider,
                    ketchProvider,
                    billing,
                    appSettings) as T
        }
    }

    /**
     * Loading is emitted once before the first build and again each time a purchase restore is
     * subscribed; Menu carries the visible items and the signed-in email, or null.
     */
    sealed class State {
        object Loading : State()

        data class Menu(val items: List<MenuItem>,
                        val currentUser: String?
        ) : State()
    }

    /**
     * Events go through a PublishSubject, so they are not replayed, and an event emitted while
     * nothing subscribes is lost.
     */
    sealed class Event {
        object LogIn : Event()

        data class OpenUrl(
                val url: String) : Event()

        object OpenQuality : Event()

        object OpenKetch : Event()

        data class ShowToast(val messageId: Int) : Event()
    }

    /**
     * BehaviorSubject keeps the latest state, so a view that subscribes again gets the current
     * menu at once.
     */
    private val stateSubject: BehaviorSubject<State> = BehaviorSubject.create()
    val state: Observable<State> = stateSubject

    private val eventsSubject: PublishSubject<Event> = PublishSubject.create()
    val events: Observable<Event> = eventsSubject

    // Triggers a menu reload
    private val prepareMenu: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Only requests a rebuild; the new state arrives later through state.
     */
    fun refresh() {
        prepareMenu.onNext(Unit)
    }

    init {
        // startWith(Unit) runs the first build without waiting for refresh. switchMapSingle drops
        // a build still in flight when a new trigger arrives, so only the newest result reaches
        // stateSubject. The outer startWith emits Loading only once, not before each rebuild.
        disposable.plusAssign(
                prepareMenu
                        .startWith(Unit)
                        .switchMapSingle<State> {
                            // A failed bundle fetch becomes an empty list, which hides
                            // RestorePurchase. A failed consumer fetch becomes None and yields an
                            // empty menu.
                            Single.zip(
                                    subscriptionRepository.getBundles().onErrorReturnItem(emptyList()),
                                    consumerProvider.getConsumer().map { it.toOptional() }.onErrorReturnItem(None),
                                    ketchProvider.provide(),
                                    { bundles, consumer, ketchConfig ->
                                        if (consumer is Some) {
                                            // The privacy choices item is shown only when Didomi
                                            // is off for this consumer and a Ketch config is
                                            // present.
                                            createMenu(
                                                    bundles.isNotEmpty(),
                                                    !ConsumerUtil.isDidomiEnabled(consumer.value) && ketchConfig is Some,
                                                    ConsumerSettingsUtil.getConsumerSettings(consumer.value)
                                            )
                                        } else {
                                            // Without a consumer the menu is empty and no user is
                                            // shown.
                                            State.Menu(emptyList(), null)
                                        }
                                    }
                            )
                        }
                        .startWith(State.Loading)
                        .observeOn(schedulers.main)
                        .subscribeNoErrors(stateSubject::onNext)
        )
    }

    /**
     * Singleton items are matched by equality. Items that carry a URL are matched by type so their
     * URL can be read. Version is shown only for display and does nothing when picked.
     */
    fun onMenuItemSelected(action: MenuItem) {
        when {
            action == MenuItem.LogIn -> login()
            action == MenuItem.LogOut -> logout()
            action == MenuItem.Quality -> openQuality()
            action == MenuItem.RestorePurchase -> restorePurchases()
            action == MenuItem.YourPrivacyChoices -> openKetch()
            action is MenuItem.PrivacyPolicy -> openUrl(action.privacyUrl)
            action is MenuItem.TermsOfUse -> openUrl(action.termsUrl)
            action is MenuItem.Version -> {
                // No-Op
            }
        }
    }


    private fun login() {
        eventsSubject.onNext(Event.LogIn)
    }

    /**
     * On success the menu is rebuilt, so the session state decides whether LogIn replaces LogOut.
     * On error the menu stays as it is and a network toast is shown.
     */
    private fun logout() {
        disposable.plusAssign(
                authInteractor.logout()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { result ->
                            when (result) {
                                is NetworkResult.Success -> {
                                    prepareMenu.onNext(Unit)
                                }
                                is NetworkResult.Error -> {
                                    DPLog.e(result.exception)
                                    eventsSubject.onNext(Event.ShowToast(R.string.error_network_unavailable))
                                }
                            }
                        })
    }

    /**
     * The field is set by also when the chain is assembled, before subscription, so a second tap
     * while a restore is still running returns here.
     */
    private fun restorePurchases() {
        if (outgoingSynchronizePurchaseRequest != null) return  // Already retrieving purchases

        disposable.plusAssign(
                // Request restore pending transactions
                purchaseService.synchronizePurchases()
                        .observeOn(schedulers.main)
                        .run {
                            // Loading replaces the menu for the duration of the restore.
                            // doOnTerminate runs on both completion and error, clearing the guard
                            // and triggering the rebuild that brings the menu back.
                            doOnSubscribe { stateSubject.onNext(State.Loading) }
                                    .doOnTerminate {
                                        outgoingSynchronizePurchaseRequest = null
                                        prepareMenu.onNext(Unit) // refresh data
                                    }
                                    .also { outgoingSynchronizePurchaseRequest = it }
                        }
                        .toSingle { R.string.restore_purchases_complete }
                        .onErrorReturn { R.string.restore_purchases_failed }
                        .map { messageRes -> Event.ShowToast(messageRes) }
                        .subscribeNoErrors(eventsSubject::onNext)
        )
    }

    private fun openUrl(url: String) {
        eventsSubject.onNext(Event.OpenUrl(url))
    }

    private fun openQuality() {
        eventsSubject.onNext(Event.OpenQuality)
    }

    private fun openKetch() {
        eventsSubject.onNext(Event.OpenKetch)
    }

    /**
     * title(context) resolves the string resource; subclasses may override it to add data.
     */
    sealed class MenuItem(@StringRes val title: Int) {
        open fun title(context: Context): String {
            return context.getString(title)
        }

        object RestorePurchase : MenuItem(R.string.settings_restore_purchases)

        data class TermsOfUse(val termsUrl: String) : MenuItem(R.string.terms_of_service)

        data class PrivacyPolicy(val privacyUrl: String) : MenuItem(R.string.setting_privacy)

        object Quality : MenuItem(R.string.quality)

        object YourPrivacyChoices : MenuItem(R.string.menu_privacy)

        /**
         * Shows the version title, then a newline, then the version name, so the text spans two
         * lines.
         */
        data class Version(val version: String) : MenuItem(R.string.version) {
            override fun title(context: Context): String {
                return "${context.getString(title)}\n$version"
            }
        }

        object LogIn : MenuItem(R.string.log_in)

        object LogOut : MenuItem(R.string.log_out)
    }

    /**
     * Builds items in a fixed order. RestorePurchase needs bundles, billing and user auth all
     * enabled. Terms, Privacy, Quality and Version always follow, then the privacy choices item if
     * allowed, then LogIn or LogOut only when user auth is on. Example: auth on, anonymous
     * session, no bundles, no consent gives Terms, Privacy, Quality, Version, LogIn.
     */
    private fun createMenu(hasBundles: Boolean, hasPrivacyConsent: Boolean, consumerSettings: ConsumerSettings): State.Menu {
        val session = Session.getInstance()
        val menuItems = mutableListOf<MenuItem>().apply {
            if (hasBundles && billing.isEnabled && appSettings.isUserAuthEnabled) {
                add(MenuItem.RestorePurchase)
            }
            add(MenuItem.TermsOfUse(consumerSettings.termsTxtUrl))
            add(MenuItem.PrivacyPolicy(consumerSettings.privacyTxtUrl))
            add(MenuItem.Quality)
            add(MenuItem.Version(CoreApplication.config.versionName))
            if (hasPrivacyConsent) {
                add(MenuItem.YourPrivacyChoices)
            }
            if (appSettings.isUserAuthEnabled) {
                if (session.isAnonymous) {
                    add(MenuItem.LogIn)
                } else {
                    add(MenuItem.LogOut)
                }
            }
        }
        // The email is shown only for a non-anonymous session whose user info has an email;
        // otherwise it is null.
        val currentUserEmail = if (!session.isAnonymous && session.getUserInfo() != null && session.getUserInfo()?.getEmail() != null) session.getUserInfo()?.getEmail() else null
        return State.Menu(menuItems, currentUserEmail)
    }

    /**
     * Disposing cancels the menu pipeline and any pending logout or restore, so no more states or
     * events are emitted.
     */
    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }
}
