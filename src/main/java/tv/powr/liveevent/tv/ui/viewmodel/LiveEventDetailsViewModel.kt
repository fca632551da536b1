/*
 * Turns a live event's video and channel into a LiveEventState for a details screen, pushed
 * through a BehaviorSubject whenever visibility changes. A started event becomes NowLiveEvent, an
 * ended one EndedLiveEvent, and a future one a countdown that ticks every 250 ms. When the
 * countdown ends it becomes NowLiveEvent, or Error if a subscription bundle is still required.
 * Becoming visible also tracks an analytics screen, and purchaseNow emits the required bundle with
 * the video for the subscription screen. Every subscription is handed to the delegated ViewModel
 * context through plusAssign.
 */
package tv.powr.liveevent.tv.ui.viewmodel

import androidx.annotation.VisibleForTesting
import co.cytero.common.data.LoadUrlException
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.billing.BillingConfigurationProvider
import co.cytero.core.data.entity.toVideoId
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.liveevent.data.LiveEventSource
import tv.powr.liveevent.tv.ui.viewmodel.LiveEventState.EndedLiveEvent
import tv.powr.liveevent.tv.ui.viewmodel.LiveEventState.Error
import tv.powr.liveevent.tv.ui.viewmodel.LiveEventState.FutureLiveEvent
import tv.powr.liveevent.tv.ui.viewmodel.LiveEventState.NowLiveEvent

class LiveEventDetailsViewModel(
    videoId: String,
    channelId: String,
    liveEventSource: LiveEventSource,
    isVisible: Observable<Boolean>,
    private val billingConfigurationProvider: BillingConfigurationProvider,
    private val contentSourceProvider: ContentSourceProvider,
    private var screenAnalytics: ScreenAnalytics,
    context: ViewModel = BaseViewModel()
) : ViewModel by context {

    /**
     * BehaviorSubject replays the latest state, so a UI that subscribes after the first emission
     * still receives the current state.
     */
    private val stateEmitter = BehaviorSubject.create<LiveEventState>()
    val state: Observable<LiveEventState> = stateEmitter

    /**
     * Replays the most recent bundle and video pair to any later subscriber of
     * showSubscriptionScreen.
     */
    private val subscriptionEmitter = BehaviorSubject.create<Pair<LoadUrlException.PaymentRequired.Bundle, VideoItem>>()
    val showSubscriptionScreen: Observable<Pair<LoadUrlException.PaymentRequired.Bundle, VideoItem>> =
        subscriptionEmitter

    /**
     * cache() runs each request only on its first subscription and replays the result, or the
     * error, to both init chains and to purchaseNow.
     */
    private val video: Single<VideoItem> = liveEventSource.getLiveEvent(videoId).cache()
    private val channel: Single<Channel> = liveEventSource.getChannel(channelId).cache()
    /**
     * zip waits for both cached requests, and it fails if either of them fails.
     */
    private val liveEvent: Single<Pair<VideoItem, Channel>> =
            Single.zip(video, channel, { video, channel -> video to channel }).cache()
    init {
        // distinctUntilChanged skips repeated visibility values, and switchMap drops a running
        // countdown when visibility flips. Both true and false trigger a fresh state. An error is
        // turned into a final Error item, after which this chain completes and stops reacting to
        // visibility.
        plusAssign(
                isVisible
                        .distinctUntilChanged()
                        .switchMapSingle { liveEvent }
                        .switchMap { (video, channel) ->
                            when {
                                // The started check runs before the ended check, so an event
                                // reporting both is shown as live.
                                video.isLiveEventStarted() -> Observable.just(NowLiveEvent(video, channel))
                                video.isLiveEventEnded() -> Observable
                                        .just(EndedLiveEvent(video.title, video.moviePoster))
                                else -> prepareFutureLiveEvent(video, channel)
                            }
                        }
                        .onErrorReturnItem(Error)
                        .subscribeNoErrors { stateEmitter.onNext(it) }
        )

        // Fires on every true emission without deduplication, so each time the screen becomes
        // visible one analytics screen is tracked.
        plusAssign(
                isVisible
                        .filterTrue()
                        .flatMapSingle { liveEvent }
                        .subscribeNoErrors { (video, channel) ->
                            screenAnalytics.trackScreen(
                                    if (video.isLiveEventEnded()) {
                                        // Only ended events get LiveEventEnd; started and future
                                        // events are both tracked as LiveEventFuture.
                                        Screen.LiveEventEnd(
                                                video.title.orEmpty(),
                                                video.uid,
                                                channel.channelId
                                        )
                                    } else {
                                        Screen.LiveEventFuture(
                                                video.title.orEmpty(),
                                                video.uid,
                                                channel.channelId
                                        )
                                    }
                            )
                        }
        )
    }

    /**
     * When no bundle is required, filterSome leaves the Maybe empty and nothing is emitted. Each
     * call adds a new subscription.
     */
    fun purchaseNow() {
        plusAssign(
                video
                        .flatMapObservable {
                            getLiveEventBundles(it)
                                    .filterSome()
                                    .map { bundles -> bundles to it }
                                    .toObservable()
                        }
                        .subscribeNoErrors(subscriptionEmitter::onNext)
        )
    }

    /**
     * Returns observer that tracks timer of future event or error if cannot parse date
     */
    private fun prepareFutureLiveEvent(video: VideoItem, channel: Channel): Observable<LiveEventState> {
        // Format with TimeZone would allow parse data from API independent of user timezone
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // The 'Z' in the pattern is a literal, so the UTC zone is what makes the parsed instant
        // independent of the device's zone.
        format.timeZone = TimeZone.getTimeZone("UTC")

        // A missing live event, a missing start time, a null parse result or a ParseException all
        // yield a single Error state.
        return video.liveEvent?.startTime?.let { startTime ->
            try {
                // Event activate only after receiving subscriptions bundle for event
                format.parse(startTime)?.let { observeLiveEvent(it.time, video, channel) }
                        ?: Observable.just(Error)
            } catch (e: ParseException) {
                Observable.just(Error)
            }
        } ?: Observable.just(Error)
    }

    /**
     * Returns observable that starts event if:
     * 1. Timer runs out and
     * 2. User has access to content -> no paywall error for source
     */
    private fun observeLiveEvent(
        startTime: Long,
        video: VideoItem,
        channel: Channel
    ): Observable<LiveEventState> {
            // The bundle is fetched once before the timer starts and is not rechecked while
            // counting down. interval emits at 0 and then every 250 ms, and takeUntil keeps the
            // first item where the remaining time is at or below zero, then completes. For
            // example, with a start 1000 ms ahead the states are roughly 1000, 750, 500 and 250,
            // and the last state is NowLiveEvent, or Error if a bundle exists.
            return getLiveEventBundles(video)
                    .toObservable()
                    .flatMap { liveEventBundles ->
                        Observable.interval(0, 250, TimeUnit.MILLISECONDS)
                                .map { calculateTimeToEvent(startTime) }
                                .takeUntil { it <= 0 }
                                .map { createStateBasedOnTime(it, video, channel, liveEventBundles) }
                    }
    }

    /**
     * Calculates time left to event
     */
    @VisibleForTesting
    internal fun calculateTimeToEvent(startTime: Long) =
            startTime - System.currentTimeMillis()

    /**
     * Creates state object for UI
     * Depends on [timeToEvent] validation
     */
    @VisibleForTesting
    internal fun createStateBasedOnTime(
        timeToEvent: Long,
        video: VideoItem,
        channel: Channel,
        liveEventBundles: Optional<LoadUrlException.PaymentRequired.Bundle>
    ) = if (timeToEvent <= 0) {
            // Started event stays unavailable while a subscription bundle is still required
            liveEventBundles
                    .toNullable()
                    ?.let { Error }
                    ?: NowLiveEvent(video, channel)
        } else {
        // Carries the remaining milliseconds, and the final flag is true only when a subscription
        // bundle is still required.
        FutureLiveEvent(
              video.title,
              video.moviePoster,
              video.description,
              timeToEvent,
              liveEventBundles.toNullable() != null,
              )
    }

    /**
     * Grabs live event subscriptions bundles for current user if billing is enabled
     */
    private fun getLiveEventBundles(videoItem: VideoItem): Single<Optional<LoadUrlException.PaymentRequired.Bundle>> = when {
        // With billing disabled, no source request is made and the event is never paywalled.
        !billingConfigurationProvider.isEnabled() -> Single.just(None)
        else -> contentSourceProvider
                .provideVideoSource(videoItem.uid.toVideoId())
                .map {
                    // Only a PaymentRequired.Bundle reason counts as a paywall. Success and other
                    // error reasons map to None, while a failure of the Single itself propagates
                    // to the caller.
                    when(it) {
                        is ContentSourceProvider.Result.Success -> None
                        is ContentSourceProvider.Result.Error -> when(val reason = it.reason) {
                            is LoadUrlException.PaymentRequired.Bundle -> Some(reason)
                            else -> None
                        }
                    }
                }
    }
}
