/*
 * Presenter for a live event screen shown before the event starts or after it ends. The
 * constructor resolves the channel and video item from the cache by the ids in the arguments,
 * onViewCreated fills in the static info, and onShown starts a countdown. It also sets the
 * pre-order button from isVideoPrivate. isVideoPrivate is shared by the countdown's end and the
 * pre-order logic, and stores the payment error that onPreOrderClick later needs. Pre-order clicks
 * do nothing until isVideoPrivate has run and failed with a payment-required bundle error.
 */
package co.cytero.videoapp.ui.liveevent.inactive

import android.content.res.Resources
import android.os.Bundle

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.LoadUrlException
import co.cytero.common.data.PrepareManager
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.billing.BillingConfigurationProvider
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class LiveEventInactivePresenter(val view: ILiveEventInactiveView,
                                 arguments: Bundle)
        : BasePresenter<MainRouter>(), ILiveEventInactivePresenter {

    @Inject
    lateinit var appSettings: ApplicationSettings
    @Inject
    lateinit var cacheRepository: ICacheRepository
    @Inject
    lateinit var screenAnalytics: ScreenAnalytics
    @Inject
    lateinit var prepareManager: PrepareManager
    @Inject
    lateinit var billingConfigProvider: BillingConfigurationProvider

    private val channel: Channel
    private val videoItem: VideoItem

    /**
     * Written only by isVideoPrivate: set when prepare fails with PaymentRequired.Bundle, cleared
     * on any other prepare error, and left untouched when the check is skipped.
     */
    private var urlException: LoadUrlException.PaymentRequired.Bundle? = null

    init {
        CyteroApplication.getInstance().appComponent.inject(this)

        val channelId = arguments.getString("KEY_CHANNEL_UID")
        val videoItemId = arguments.getString("KEY_VIDEO_ITEM_UID")
        // Both ids are required; a missing one fails construction immediately rather than leaving
        // the lateinit-like fields below unassigned.
        if (channelId == null || videoItemId == null) {
            throw NullPointerException("channelId and videoItemId can't be null!")
        }

        // The casts throw if the cache returns null or an object of another type for the given
        // uid.
        channel = cacheRepository.getChannelByUid(channelId) as Channel
        videoItem = cacheRepository.getItemByUid(videoItemId) as VideoItem
    }

    override fun onViewCreated() {
        super.onViewCreated()

        if (videoItem.isLiveEventEnded) {
            view.hideDescription()
        } else {
            view.showDescription()
        }
        view.refreshInfo(videoItem.getMoviePoster(), videoItem.title,
                videoItem.description)
    }

    override fun onShown() {
        super.onShown()
        refreshTimer()
        onUserStateChanged()
    }

    /**
     * An ended event shows the END label with no countdown. Otherwise the FUTURE label is shown
     * and a countdown starts. A missing start time shows "not available" instead. A start time
     * that fails to parse is only logged, so no countdown runs.
     */
    private fun refreshTimer() {
        if (videoItem.isLiveEventEnded) {
            view.refreshEventState(getEventStateToDisplay(EventState.END), false)
        } else {
            view.refreshEventState(getEventStateToDisplay(EventState.FUTURE), true)

            // The trailing 'Z' is matched as a literal character, so the zone used for parsing
            // comes only from the timeZone set below: UTC, as the rest of the app reads the start.
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
            try {
                val liveEvent = videoItem.liveEvent
                val startTime = liveEvent?.startTime
                if (startTime != null) {
                    val startsAtTimeInMillis = dateFormatter.parse(startTime).time
                    // Tied to hiding, so every onShown starts a fresh countdown and a hide stops
                    // it.
                    disposeOnHide(doRefreshTimer(startsAtTimeInMillis))
                } else {
                    view.refreshEventState(resources.getString(R.string.not_available), false)
                }
            } catch (e: ParseException) {
                DPLog.e(e, "Cannot parse live event start date")
            }

        }
    }

    /**
     * interval emits at once and then every 250 ms, and each tick maps to the milliseconds left.
     * takeUntil completes the stream after the first value at or below zero, but still passes that
     * value on. flatMap turns that value into the privacy check, which goes back or plays. That
     * check emits a Boolean, which the String filter drops. Positive values become countdown text,
     * and distinctUntilChanged keeps the view updating only when the shown seconds change, about
     * once a second.
     */
    private fun doRefreshTimer(startsAtTimeInMillis: Long): Disposable {
        return Observable
                .interval(0, 250, TimeUnit.MILLISECONDS)
                .map {
                    val currentTime = System.currentTimeMillis()
                    startsAtTimeInMillis - currentTime
                }
                .takeUntil { timeToEvent ->
                    timeToEvent <= 0
                }
                .flatMap { diffInMillis ->
                    if (diffInMillis <= 0) {
                        isVideoPrivate()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext { isVideoPrivate ->
                                    if (isVideoPrivate == true) {
                                        router?.executeBackAction()
                                    } else {
                                        play()
                                    }
                                }
                    } else {
                        Observable.just(diffInMillis)
                                .map { generateTimeToEventText(it, resources) }
                    }

                }
                .filter { it is String }
                .cast(String::class.java)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { timerText ->
                    DPLog.d("Refresh timer field $timerText")
                    view.refreshTimer(timerText)
                }
    }

    /**
     * Splits the remaining time into days, hours, minutes and seconds by subtracting each larger
     * unit before converting. For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
     * second. The day count uses the plural resource, and the rest is formatted with event_timer.
     */
    fun generateTimeToEventText(timeToEvent: Long, resources: Resources): String {
        val days = TimeUnit.MILLISECONDS.toDays(timeToEvent)
        val hours = TimeUnit.MILLISECONDS.toHours(timeToEvent - TimeUnit.DAYS.toMillis(days))
        val minutes = TimeUnit.MILLISECONDS.toMinutes(timeToEvent - TimeUnit.DAYS.toMillis(days) -
                TimeUnit.HOURS.toMillis(hours))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(timeToEvent - TimeUnit.DAYS.toMillis(days) -
                TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes))

        val builder = StringBuilder()
        builder.append(String.format(resources.getQuantityString(R.plurals.days,
                days.toInt()), days.toInt())).append(" ")
        builder.append(String.format(resources.getString(R.string.event_timer), hours, minutes, seconds))

        return builder.toString()
    }

    /**
     * Pops this screen first, so the player replaces it rather than stacking on top.
     */
    fun play() {
        router?.executeBackAction()
        router?.playLiveEvent(videoItem, channel)
    }

    /**
     * Any state other than END gets the "starts" label.
     */
    private fun getEventStateToDisplay(eventState: EventState): String {
        return when (eventState) {
            LiveEventInactivePresenter.EventState.END -> resources.getString(R.string.event_ended)
            else -> resources.getString(R.string.event_starts)
        }
    }

    override fun onShareClicked(fragment: BaseFragment) {
        router?.shareLiveEvent(fragment, channel, videoItem)
    }

    override fun onPreOrderClick() {
        // Without a stored payment-required error there is nothing to pass to the subscription
        // screen, so the click is ignored.
        urlException?.let {
            router?.showSubscriptionScreen(it, videoItem)
        }
    }

    override fun onUserStateChanged() {
        if (!appSettings.isUserAuthEnabled) {
            view.hidePreOrderButton()
        } else {
            // Disposed on detach rather than on hide, so a prepare started here can finish while
            // the screen is hidden.
            disposeOnDetached(isVideoPrivate().subscribe { isPrivate ->
                if (isPrivate == true) {
                    view.showPreOrderButton()
                } else {
                    view.hidePreOrderButton()
                }
            })
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super<BasePresenter>.onVisibilityChanged(visible)
        if (visible) {
            sendLiveEventInfoScreenEvent(videoItem, channel)
        }
    }

    private fun isVideoPrivate(): Observable<Boolean> {
        // prepare runs only for an event that has not ended when billing is enabled. A successful
        // prepare means the video is not private. A PaymentRequired.Bundle error means it is
        // private and is kept for pre-ordering. Any other error counts as not private.
        if (!videoItem.isLiveEventEnded && billingConfigProvider.isEnabled()) {
            return prepareManager
                    .prepare(videoItem)
                    .flatMap {
                        Observable.just(false)
                    }
                    .onErrorReturn { error ->
                        if (error is LoadUrlException.PaymentRequired.Bundle) {
                            urlException = error
                            true
                        } else {
                            urlException = null
                            false
                        }
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
        }
        // Skipped checks report not private and leave urlException as it was.
        return Observable.just(false)
    }

    private enum class EventState {
        FUTURE, END
    }

    private fun sendLiveEventInfoScreenEvent(videoItem: VideoItem, channel: Channel) {
        // A null title is sent as an empty string. The screen type follows the same ended check
        // used for the labels and the timer.
        screenAnalytics.trackScreen(if (videoItem.isLiveEventEnded) Screen.LiveEventEnd(videoItem.title ?: "", videoItem.uid, channel.channelId)
        else Screen.LiveEventFuture(videoItem.title ?: "", videoItem.uid, channel.channelId))
    }
}
