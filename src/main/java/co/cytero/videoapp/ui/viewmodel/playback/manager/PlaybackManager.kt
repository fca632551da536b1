/*
 * Turns the playback queue controller's states into events for a PlaybackStateMachine and exposes
 * the machine's states as this class's own State type. Queue states arrive through the
 * subscription set up at construction. UI results such as closing a popup or answering the prompt
 * go straight to the machine as events. Starting and retrying playback go to the queue controller
 * instead, so their effects come back through that same subscription. The machine's subscriptions
 * live in a CompositeDisposable that is registered with the injected disposable, so disposing that
 * disposable also releases them.
 */
package co.cytero.videoapp.ui.viewmodel.playback.manager

import co.cytero.core.data.playback.data.VideoViewData
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class PlaybackManager(
    private val queueController: PlaybackQueueController,
    contentSourceProvider: ContentSourceProvider,
    repository: PlaybackManagerRepository,
    disposable: Disposables,
) {

    /**
     * Each State mirrors one machine state, as toState shows; only the subscription page, playback
     * and error states carry data.
     */
    sealed class State {

        object Idle : State()
        object Loading : State()
        object AccessTypePopup : State()
        object AdsFreeAccessPrompt : State()

        data class AdsFreeAccessSubscriptionPage(
            val bundles: BundleArgs,
            val skipLogin: Boolean,
        ) : State()

        data class Playback(val videoViewData: VideoViewData) : State()

        data class Error(val error: PlaybackQueueController.State.Error) : State()
    }

    /**
     * Created here and handed to the state machine; init registers it with the injected
     * disposable, so the machine's subscriptions end whenever the caller disposes that disposable.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Kotlin runs initializers in declaration order, so this is built before init subscribes and
     * can already take any queue state that is delivered at once.
     */
    private val stateMachine: PlaybackStateMachine =
        PlaybackStateMachine(
            contentSourceProvider, repository, compositeDisposable,
        )

    /**
     * Nothing is cached here; every machine emission is converted through toState for each
     * subscriber.
     */
    val state: Observable<State> = stateMachine.getState().map { machineState -> toState(machineState) }

    init {
        // Every queue state becomes exactly one machine event, and Success passes its data into
        // Start.
        queueController.state
            .subscribeNoErrors { queueState ->
                when (queueState) {
                    is PlaybackQueueController.State.Error -> {
                        stateMachine.processEvent(PlaybackStateMachine.Event.QueueError(queueState))
                    }

                    PlaybackQueueController.State.Idle -> {
                        stateMachine.processEvent(PlaybackStateMachine.Event.QueueIdle)
                    }

                    PlaybackQueueController.State.Loading -> {
                        stateMachine.processEvent(PlaybackStateMachine.Event.QueueLoading)
                    }

                    is PlaybackQueueController.State.Success -> {
                        stateMachine.processEvent(PlaybackStateMachine.Event.Start(queueState.data))
                    }
                }
            }
            .also {
                disposable += it
            }
        // Registering the machine's composite ties its lifetime to the same owner as the queue
        // subscription.
        disposable += compositeDisposable
    }

    /**
     * The machine is not touched directly; it reacts only once the queue emits Loading, Success or
     * Error.
     */
    fun start(playbackArgs: PlaybackArgs){
        queueController.play(playbackArgs)
    }

    fun accessTypePopupResult() {
        stateMachine.processEvent(PlaybackStateMachine.Event.AccessTypePopupClosed)
    }

    /**
     * Passed through unchanged, so the machine alone decides what true or false leads to.
     */
    fun adsFreePromptResult(continueToSubscription: Boolean) {
        stateMachine.processEvent(PlaybackStateMachine.Event.AdsFreeAccessPromptResult(continueToSubscription))
    }

    fun adsFreeSubscriptionScreenResult() {
        stateMachine.processEvent(PlaybackStateMachine.Event.AdsFreeAccessSubscriptionPageClosed)
    }

    /**
     * Any new queue states this causes reach the machine through the init subscription.
     */
    fun retryCurrentVideo() {
        queueController.retryCurrentVideo()
    }

    /**
     * A pure mapping: object states map to objects, and data states copy their fields across
     * without change.
     */
    private fun toState(machineState: PlaybackStateMachine.MachineState): State =
        when (machineState) {
            PlaybackStateMachine.MachineState.Idle -> State.Idle
            PlaybackStateMachine.MachineState.Loading -> State.Loading
            is PlaybackStateMachine.MachineState.AccessTypePopup -> State.AccessTypePopup
            is PlaybackStateMachine.MachineState.AdsFreeAccessPrompt -> State.AdsFreeAccessPrompt
            is PlaybackStateMachine.MachineState.AdsFreeAccessSubscriptionPage ->
                State.AdsFreeAccessSubscriptionPage(machineState.bundles, machineState.skipLogin)

            is PlaybackStateMachine.MachineState.Playback -> State.Playback(machineState.videoViewData)
            is PlaybackStateMachine.MachineState.Error -> State.Error(machineState.error)
        }
}
