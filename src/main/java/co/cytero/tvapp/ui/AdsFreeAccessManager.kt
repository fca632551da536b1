package co.cytero.tvapp.ui

import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.entity.BundleId
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.util.ApplicationSettings
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.adsFree.data.AdsFreeAccessProvider
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.subscription.data.AdsFreeRequestIntervalRepository

/**
Ads free access manager decides whether playback may skip ads and lets users choose between watching with ads or getting ads free access
 */
class AdsFreeAccessManager(
    private val consumerProvider: ConsumerProvider,
    private val subscriptionRepository: ISubscriptionRepository,
    private val applicationSettings: ApplicationSettings,
    private val requestIntervalRepository: AdsFreeRequestIntervalRepository,
    private val adsFreeAccessProvider: AdsFreeAccessProvider,
    private val showAuth: Observable<Boolean>,
    context: ViewModel = BaseViewModel()
) : ViewModel by context {

    sealed class State {
        data class Playback(val skipAds: Boolean) : State()
        object AdsFreeAccessPrompt : State()
        data class AdsFreeAccessSubscriptionPage(
            val bundles: BundleArgs,
            val skipLogin: Boolean
        ) : State()
    }

    private val promptResponseSubject = PublishSubject.create<Boolean>()
    private val bundleResponseSubject = PublishSubject.create<Unit>()
    private val isSubscriptionPipelineComplete = BehaviorSubject.createDefault(false)
    private val isAuthShown = BehaviorSubject.createDefault(false)

    /**
     * A new chain is built for each subscriber. It waits for the first moment the subscription
     * pipeline is complete (showAuth emitted false) and then reads the consumer once.
     */
    val state : Observable<State> get() = isSubscriptionPipelineComplete.filterTrue().firstOrError().flatMap { consumerProvider.getConsumer() }
        .flatMapObservable { consumer ->
            val permissions = consumer.permissions
            // Both the hybrid permission and user auth are required. Null permissions give
            // playback with ads.
            if (permissions?.isHybridAvodSvodEnabled == true && applicationSettings.isUserAuthEnabled()) {
                return@flatMapObservable startAdsFreeFlow()
            }
            Observable.just(State.Playback(false))
        }

    init {
        // While auth is showing, the pipeline counts as incomplete. It becomes complete again as
        // soon as showAuth emits false.
        plusAssign(showAuth.subscribeNoErrors { isSubscriptionPipelineComplete.onNext(!it) })
    }

    //region ads free access prompt interface
    fun submitPromptResponse(skip: Boolean) {
        promptResponseSubject.onNext(skip)
    }

    fun submitBundleResponse() {
        bundleResponseSubject.onNext(Unit)
    }

    fun markAuthAsShown() {
        isAuthShown.onNext(true)
    }

    fun resetAuthState() {
        isAuthShown.onNext(false)
    }
    //endregion

    /**
     * The flow that handles ads free requests. It skips all the request when that not needed and prompts the user if it's needed.
     */
    private fun startAdsFreeFlow(): Observable<State> {
        // checks if the user already has ads free access
        val hasAdsFreeSubscription = adsFreeAccessProvider.hasAdsFreeAccess()

        // retrieves the list of all available subscriptions
        val availableSubscriptions = subscriptionRepository.getBundles()

        // checks if ads free access prompt is allowed based on the time from the last request
        val isPromptAllowed = requestIntervalRepository.isRequestAllowed()

        // All three sources must succeed. An error from any one of them fails the whole state
        // stream.
        return Single.zip(hasAdsFreeSubscription, availableSubscriptions, isPromptAllowed, ::Triple)
            .flatMapObservable { (hasSub, subscriptions, isPromptAllowed) ->
                when {
                    // Existing ads free access wins, even when a prompt would be allowed.
                    hasSub -> Observable.just(State.Playback(true))
                    isPromptAllowed -> {
                        // preparing all the required args to fetch the correct offers
                        val bundleArgs: BundleArgs = subscriptions
                            .filter { it.type == "DISABLE_ADS" }
                            .map { BundleId(it.id) }
                            .let { BundleArgs.AdsFree(it) }

                        // The prompt state is emitted first. Both subjects are PublishSubjects, so
                        // responses submitted before this stream is subscribed are lost.
                        Observable.merge(
                            Observable.just(State.AdsFreeAccessPrompt),
                            promptResponseSubject
                                .withLatestFrom(isAuthShown) { skipBundleScreen, authWasShown -> skipBundleScreen to authWasShown }
                                .map { (skipBundleScreen, authWasShown) ->
                                    if (skipBundleScreen) {
                                        State.Playback(false)
                                    } else {
                                        State.AdsFreeAccessSubscriptionPage(bundleArgs, authWasShown)
                                    }
                                },
                            // after resuming from the subscription page when subscription was complete
                            // we fetch new access and continue playback
                            bundleResponseSubject
                                .switchMapSingle { adsFreeAccessProvider.hasAdsFreeAccess() }
                                .map(State::Playback)
                        )
                    }
                    else -> Observable.just(State.Playback(false))
                }
            }
    }
}
