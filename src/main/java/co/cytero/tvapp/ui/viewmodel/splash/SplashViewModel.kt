/*
 * Runs the splash screen's startup flow. It checks the update status first and starts application
 * initialization only when no update is needed. After a successful initialization, categories and
 * Ketch consent load together, and the Didomi state then decides between opening the app and
 * showing consent. An error state shows an error instead. The resulting actions reach the view on
 * the main scheduler through one subscription that is registered with plusAssign.
 */
package co.cytero.tvapp.ui.viewmodel.splash

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.ConsumerUtil
import co.cytero.core.data.ApplicationInitializer
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.DPLog
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.didomi.sdk.Didomi
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import java.net.UnknownHostException
import tv.powr.forceUpdate.status.UpdateManager
import tv.powr.koptional.Optional
import tv.powr.privacy.didomi.DidomiProvider
import tv.powr.privacy.ketch.domain.KetchConsentService

interface SplashViewModel : Disposable {

    class Impl(
        applicationInitializer: ApplicationInitializer,
        private val view: SplashView,
        private val schedulers: SchedulersSet,
        private val categoryLoader: CategoriesLabLoader,
        private val didomiProvider: DidomiProvider,
        private val ketchService: KetchConsentService,
        private val consumerProvider: ConsumerProvider,
        private val updateManager: UpdateManager,
    ) : BaseViewModel(), SplashViewModel {

        init {
            // Recommended and Required skip initialization entirely. showForceUpdateScreen
            // receives true only for Recommended, so Required passes false.
            plusAssign(
                updateManager.checkForUpdateStatus()
                    .flatMapObservable { status ->
                        when (status) {
                            is UpdateManager.Status.NotNeeded -> initialize(
                                applicationInitializer
                            )
                            is UpdateManager.Status.Recommended -> Observable.just(SplashAction.ForceUpdate.Recommended)
                            is UpdateManager.Status.Required -> Observable.just(SplashAction.ForceUpdate.Required)
                            is UpdateManager.Status.Error -> Observable.just(SplashAction.ShowError(status.message))
                        }
                    }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        when (it) {
                            SplashAction.OpenApp -> view.showMainScreen()

                            is SplashAction.ShowError -> view.showError(it.resId)

                            SplashAction.OpenDidomi -> view.showDidomiConsent()

                            is SplashAction.ForceUpdate -> view.showForceUpdateScreen(it == SplashAction.ForceUpdate.Recommended)
                        }
                    }
            )
        }

        /**
         * Because of switchMap, a new initializer state cancels any category or consent loading
         * still running for the previous state.
         */
        private fun initialize(applicationInitializer: ApplicationInitializer): Observable<SplashAction> {
            return applicationInitializer.state
                .switchMap { state ->
                    if (state is ApplicationInitializer.State.Success) {
                        // zip waits for both sources but keeps only the categories result. A
                        // category failure therefore becomes the emitted state, while the consent
                        // result is dropped because it always maps to Success.
                        Observable.zip(
                            loadCategories(),
                            checkKetchPrivacyConsent()
                        ) { firstState, _ -> firstState }
                    } else {
                        // States other than Success pass through unchanged. InProgress is removed
                        // by the filter below, and distinctUntilChanged stops a repeated state
                        // from restarting navigation.
                        Observable.just(state)
                    }
                }
                .filter { it !is ApplicationInitializer.State.InProgress }
                .distinctUntilChanged()
                .switchMap { observeNavigation(it) }
        }

        /**
         * An Error state maps straight to ShowError. For any other state, every Didomi emission
         * produces a new navigation decision.
         */
        private fun observeNavigation(initState: ApplicationInitializer.State): Observable<SplashAction> {
            if (initState is ApplicationInitializer.State.Error)
                return Observable.just(SplashAction.ShowError(initState.messageId))

            return observeDidomiState()
                .map {
                    // An absent Didomi instance gives null here, so the comparison with true fails
                    // and the app opens.
                    if (it.toNullable()?.shouldConsentBeCollected() == true) {
                        SplashAction.OpenDidomi
                    } else {
                        SplashAction.OpenApp
                    }
                }
        }

        private fun observeDidomiState(): Observable<Optional<Didomi>> {
            return didomiProvider.provideDidomi()
                .flatMapObservable { option ->
                    if (option.toNullable() == null) {
                        Observable.just(option)
                    } else {
                        // startWith gives an immediate decision. After that, each time the consent
                        // UI becomes hidden, the same instance is checked again: OpenDidomi is
                        // emitted again if consent is still needed, otherwise OpenApp.
                        view.consentVisibilityChanges()
                            .filter { visible -> !visible }
                            .map { option }
                            .startWith(option)
                    }
                }
        }

        private fun loadCategories(): Observable<ApplicationInitializer.State> {
            return categoryLoader.loadData()
                .map { ApplicationInitializer.State.Success as ApplicationInitializer.State }
                .onErrorReturn { throwable ->
                    DPLog.w("Failed to load categories", throwable)
                    // Errors become states instead of terminating the stream. For example, an
                    // UnknownHostException yields Error.Network, an HttpException yields
                    // Error.ServerError, and anything else yields Error.Generic.
                    when (throwable) {
                        is UnknownHostException -> ApplicationInitializer.State.Error.Network
                        is HttpException -> ApplicationInitializer.State.Error.ServerError
                        else -> ApplicationInitializer.State.Error.Generic
                    }
                }
        }

        private fun checkKetchPrivacyConsent(): Observable<ApplicationInitializer.State> {
            return consumerProvider.getConsumer()
                .flatMapObservable { consumer ->
                    if (ConsumerUtil.isDidomiEnabled(consumer)) {
                        // When Didomi is enabled for the consumer, Ketch is not queried. Errors
                        // are replaced with Success as well, so this check never holds back or
                        // fails initialization.
                        Observable.just(Unit)
                    } else {
                        ketchService.consentStatus.toObservable()
                    }
                }
                .map { ApplicationInitializer.State.Success as ApplicationInitializer.State }
                .onErrorReturnItem(ApplicationInitializer.State.Success)
        }
    }
}
