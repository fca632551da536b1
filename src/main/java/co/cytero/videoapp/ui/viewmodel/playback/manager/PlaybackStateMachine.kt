/*
 * Turns playback events into screen states for a video, one event at a time. Callers push events
 * through processEvent, and the init chain reads the current state, runs the handler for that
 * state's type and writes the resulting state back into stateSubject, which getState exposes.
 * concatMapSingle waits for each transition's Single to finish before taking the next event, so a
 * slow repository call holds back every later event. A Start event first decides on the access
 * type popup and then runs the ads-free pipeline. That pipeline can end in a prompt, a
 * subscription page or Playback, with or without ads.
 */
package co.cytero.videoapp.ui.viewmodel.playback.manager

import co.cytero.core.data.playback.data.VideoViewData
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class PlaybackStateMachine(
        private val contentSourceProvider: ContentSourceProvider,
        internal val repository: PlaybackManagerRepository,
        compositeDisposable: CompositeDisposable,
) {

    /**
     * Each state's handler decides which events move it on. An event a state does not handle
     * leaves that same state in place.
     */
    sealed class MachineState {
        object Loading : MachineState() // ⏳
        data class AdsFreeAccessPrompt(
                val video: VideoViewData,
                val showedAccessTypePopup: Boolean): MachineState() // ❓
        data class AdsFreeAccessSubscriptionPage(
            val video: VideoViewData,
            val bundles: BundleArgs,
            val skipLogin : Boolean
        ): MachineState() // 👮‍♂️

        data class AccessTypePopup(val video: VideoViewData): MachineState() // ❓
        data class Playback(val videoViewData: VideoViewData): MachineState() // 💹
        data class Error(val error: PlaybackQueueController.State.Error): MachineState() // ❌
        object Idle: MachineState() // 💤
    }

    sealed class Event {
        data class AdsFreeAccessPromptResult(
                val showSubscriptions: Boolean,
                ): Event()

        object AdsFreeAccessSubscriptionPageClosed: Event()
        object AccessTypePopupClosed: Event()
        data class Start(val video: VideoViewData): Event()
        object QueueIdle: Event()
        object QueueLoading: Event()
        data class QueueError(val error: PlaybackQueueController.State.Error): Event()
    }

    /**
     * This subject is subscribed in init during construction, so events sent through processEvent
     * after that point reach the chain.
     */
    private val eventSubject = PublishSubject.create<Event>()
    /**
     * Starting with Loading gives each event a state to read at once. Without a seeded value, events
     * sent before any state would have no state to read.
     */
    private val stateSubject = BehaviorSubject.createDefault<MachineState>(MachineState.Loading)
    private val state: Observable<MachineState> = stateSubject

    init {
        val smSubscription =
            eventSubject
                .concatMapSingle { event ->
                    val state = stateSubject.value!!
                    // Playback, Loading and Error share the general handler. A failed transition
                    // falls back to the current state through onErrorReturnItem instead of ending
                    // the stream.
                    when(state) {
                        is MachineState.AccessTypePopup -> state.processEvent(event)
                        is MachineState.Playback,
                        is MachineState.Loading,
                        is MachineState.Error -> state.processEvent(event)
                        is MachineState.AdsFreeAccessPrompt -> state.processEvent(event)
                        is MachineState.AdsFreeAccessSubscriptionPage -> state.processEvent(event)
                        // Idle ignores every event
                        is MachineState.Idle -> Single.just<MachineState>(state)
                    }.onErrorReturnItem(state)
                }

        // Each transition result goes back into stateSubject, so the next event reads it as its
        // current state.
        compositeDisposable.add(smSubscription.subscribeNoErrors(stateSubject::onNext))
    }

    fun getState(): Observable<MachineState> = state

    fun processEvent(event: Event) {
        eventSubject.onNext(event)
    }

    /**
     * Start restarts the flow from any state using this handler, and queue events replace the
     * state directly. For example, a Start event for a video with ads == null that needs no popup
     * becomes Playback(video) after one repository call.
     */
    private fun MachineState.processEvent(event: Event): Single<MachineState> {
        return when(event) {
            is Event.Start -> {
                repository.isAccessTypePopupRequired(event.video)
                    .flatMap { accessTypePopupRequired ->
                        if (accessTypePopupRequired) Single.just(MachineState.AccessTypePopup(event.video))
                        else processAdsFreePipeline(event.video, false)
                    }
            }

            Event.QueueIdle -> Single.just(MachineState.Idle)
            Event.QueueLoading -> Single.just(MachineState.Loading)
            is Event.QueueError -> Single.just(MachineState.Error(event.error))
            else -> Single.just(this)
        }
    }

    /**
     * Only AccessTypePopupClosed moves on from the popup. Start and all queue events, including
     * QueueError, are ignored while it is showing.
     */
    private fun MachineState.AccessTypePopup.processEvent(event: Event): Single<MachineState> {
        return when(event) {
            is Event.AccessTypePopupClosed -> processAccessTypePopupClosedEvent(video)
            else -> Single.just(this)
        }
    }

    /**
     * The prompt's showedAccessTypePopup flag is carried into the subscription page. Declining
     * subscriptions plays the video with its ads kept.
     */
    private fun MachineState.AdsFreeAccessPrompt.processEvent(event: Event): Single<MachineState> {
        return when(event) {
            is Event.AdsFreeAccessPromptResult -> {
                if (event.showSubscriptions)
                    adsFreeSubscriptionPage(video, showedAccessTypePopup)
                else Single.just(MachineState.Playback(video))
            }
            else -> Single.just(this)
        }
    }

    /**
     * The subscription status is checked again after the page closes. A purchase made on the page
     * then yields Playback with ads set to null, and otherwise the ads stay.
     */
    private fun MachineState.AdsFreeAccessSubscriptionPage.processEvent(event: Event): Single<MachineState> {
        return when(event){
            is Event.AdsFreeAccessSubscriptionPageClosed -> {
                repository.hasAdsFreeSubscription()
                    .flatMap { isSubscribed ->
                        if (isSubscribed) Single.just(MachineState.Playback(video.copy(ads = null)))
                        else Single.just(MachineState.Playback(video))
                    }
            }
            else -> Single.just(this)
        }
    }

    /**
     * The showedAccessTypePopup flag becomes the page's skipLogin value.
     */
    private fun adsFreeSubscriptionPage(
        video: VideoViewData,
        showedAccessTypePopup: Boolean
    ): Single<MachineState> {
        return repository.adsFreeSubscriptions()
                .map { bundles -> MachineState.AdsFreeAccessSubscriptionPage(video, bundles, showedAccessTypePopup) }
    }

    private fun processAccessTypePopupClosedEvent(
            video: VideoViewData,
    ): Single<MachineState> {
        // An unauthorized session goes straight to the ads-free pipeline with the original source.
        // An authorized one first fetches the source again.
        return repository.sessionType()
            .flatMap { sessionType ->
                when (sessionType.isAuthorized()) {
                    true -> processAuthStateChanges(video)
                    false -> processAdsFreePipeline(video, true)
                }
            }
    }

    private fun processAuthStateChanges(
        video: VideoViewData,
    ): Single<MachineState> {
        // The source is fetched again by video id, since authorizing may change what can be
        // played. On success the new source replaces the old one in a copy of the video.
        return contentSourceProvider.provideVideoSource(video.playingVideoEntity.video.id)
            .flatMap { contentSource ->
                when (contentSource) {
                    is ContentSourceProvider.Result.Success -> processAdsFreePipeline(
                        video = video.copy(source = contentSource.contentSource),
                        showedAccessTypePopup = true,
                    )
                    is ContentSourceProvider.Result.Error ->  {
                        // A source error is reported as an Error state for the current entity, not
                        // as a failed Single, so onErrorReturnItem is not involved.
                        val machineState = MachineState.Error(
                                error = PlaybackQueueController.State.Error(contentSource.reason, video.playingVideoEntity)
                        )
                        Single.just(machineState)
                    }
                }
            }
    }

    /**
     * The checks run in this order: ads present, feature enabled, subscribed, prompt allowed. For
     * example, with ads set, the feature on, no subscription and the prompt allowed, the result is
     * AdsFreeAccessPrompt(video, showedAccessTypePopup). If the prompt is not allowed, the result
     * is Playback with the ads kept.
     */
    internal fun processAdsFreePipeline(
            video: VideoViewData,
            showedAccessTypePopup: Boolean,
    ): Single<MachineState> {
        // A video without ads needs no ads-free checks, so no repository call is made.
        if (video.ads == null) return Single.just(MachineState.Playback(video))

        return repository.isAdsFreePipelineEnabled()
                .flatMap { isFeatureEnabled ->
                    if (isFeatureEnabled)
                        // A subscriber plays the video with its ads removed, without seeing any
                        // prompt.
                        repository.hasAdsFreeSubscription()
                            .flatMap { isSubscribed ->
                                if (isSubscribed) Single.just(MachineState.Playback(video.copy(ads = null)))
                                else repository.isAddsFreePromptAllowed()
                                    .map { adsFreePrompt ->
                                            if (adsFreePrompt) MachineState.AdsFreeAccessPrompt(video, showedAccessTypePopup)
                                            else MachineState.Playback(video)
                                    }

                            }
                    else Single.just(MachineState.Playback(video))
                }
    }
}
