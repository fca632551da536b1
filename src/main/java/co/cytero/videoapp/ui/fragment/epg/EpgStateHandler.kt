/*
 * Tracks the EPG screen's selected channel and position, a ticking current time and the current
 * programme entry, and reports channel views and watch durations. setSelectedLiveChannel pushes
 * into a BehaviorSubject. onShown subscribes to that subject to publish the current entry,
 * schedule a re-emit when the entry ends, save history and send analytics, and it also starts a
 * one-second clock. onHide disposes those subscriptions and reports the last channel, while
 * handleChannelPreparedEvent records when playback became ready, which decides between watched and
 * skipped.
 */
package co.cytero.videoapp.ui.fragment.epg

import co.cytero.core.analytics.EpgAnalytics
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.epg.EpgHistory
import co.cytero.videoapp.CyteroApplication
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional

class EpgStateHandler {

    var selectedPosition: Int = -1
        private set
    val selectedLiveChannel: CategoryLiveChannel?
        get() = selectedChannelSubject.value

    /**
     * Replays the last selected channel to new subscribers, and selectedLiveChannel reads it
     * directly, so it is null until the first selection.
     */
    private val selectedChannelSubject: BehaviorSubject<CategoryLiveChannel> = BehaviorSubject.create()

    private val currentTimeSubject: BehaviorSubject<Long> = BehaviorSubject.createDefault(
        System.currentTimeMillis()
    )

    private val currentEntry: BehaviorSubject<LiveChannel.IntervalEntry> = BehaviorSubject.create()
    private var shownDisposables: CompositeDisposable? = null

    fun onCurrentEntryChanged() = currentEntry.distinctUntilChanged()
    fun onCurrentTimeSubjectChanged() = currentTimeSubject.subscribeOn(Schedulers.computation())

    @Inject
    lateinit var analytics: EpgAnalytics

    @Inject
    lateinit var epgHistoryService: EpgHistory

    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    fun setSelectedLiveChannel(liveChannel: CategoryLiveChannel, position: Int) {
        selectedPosition = position
        selectedChannelSubject.onNext(liveChannel)
    }

    fun onShown() {
        val disposable = CompositeDisposable()
        shownDisposables = disposable
        // Wrapping in an Optional lets channels without a current entry pass through map. Only
        // Some values update currentEntry, and distinctUntilChanged stops repeats of the same
        // entry.
        disposable.add(selectedChannelSubject.map { it.channel.currentEntry.toOptional() }
            .distinctUntilChanged()
            .subscribe { optionalEntry ->
                if (optionalEntry is Some) {
                    scheduleEntryRefresher(optionalEntry.value)
                    currentEntry.onNext(optionalEntry.value)
                }
            })

        disposable.add(
            onSelectedChannelChanged()
                .distinctUntilChanged { previousChannel, newChannel ->
                    previousChannel.channel.channelId == newChannel.channel.channelId
                }
                .observeOn(Schedulers.io())
                .subscribe { channel ->
                    sendLiveChannelViewAnalyticEvent(channel.channel)
                    // Shares the monitor with the @Synchronized methods, so reporting the previous
                    // channel and resetting the timers cannot interleave with
                    // handleChannelPreparedEvent. lastPreparedTime goes back to -1, so the new
                    // channel counts as skipped until a prepared event arrives.
                    synchronized(this) {
                        sendLiveChannelAnalyticsEventByDuration()
                        lastSelectionTime = System.currentTimeMillis()
                        lastPreparedTime = -1L
                        watchedLiveChannel = channel
                    }
                })

        // Each tick replaces the value seeded at construction, and the clock stops when the shown
        // subscriptions are disposed.
        disposable.add(Flowable.interval(1, TimeUnit.SECONDS)
            .map { System.currentTimeMillis() }
            .subscribe(currentTimeSubject::onNext))
    }

    fun onHide() {
        // Reporting after disposal covers the channel still being watched when the screen hides.
        shownDisposables?.dispose()
        sendLiveChannelAnalyticsEventByDuration()
    }

    private var refreshEntryDisposable: Disposable? = null

    private fun scheduleEntryRefresher(intervalEntry: LiveChannel.IntervalEntry) {
        refreshEntryDisposable?.dispose()
        // Fires 1 ms after the entry ends: a stopTime of 10_000 at now 4_000 gives a 6_001 ms
        // timer. It then re-emits the latest selected channel, so the mapping in onShown reads
        // that channel's currentEntry again.
        val disposable = Observable.timer(
            intervalEntry.stopTime + 1 - System.currentTimeMillis(),
            TimeUnit.MILLISECONDS
        ).withLatestFrom(selectedChannelSubject) { _, channel -> channel }
            .subscribe {
                selectedChannelSubject.onNext(it)
            }
        // Added to the shown set so onHide also cancels a pending refresh, and because the
        // previous timer was disposed first, at most one is pending.
        shownDisposables?.add(disposable)
        refreshEntryDisposable = disposable
    }

    private fun sendLiveChannelViewAnalyticEvent(liveChannel: LiveChannel) {
        epgHistoryService.saveWatchedChannel(EpgChannelId(liveChannel.channelId))
    }

    private var watchedLiveChannel: CategoryLiveChannel? = null
    private var lastSelectionTime: Long = -1
    private var lastPreparedTime: Long = -1

    @Synchronized
    private fun sendLiveChannelAnalyticsEventByDuration() {
        val liveChannel = this.watchedLiveChannel ?: return
        if (lastSelectionTime != -1L) {
            // Measured from playback readiness, not from selection: prepared at 100_000 and now
            // 107_400 gives 7 seconds and is tracked as watched. 104_900 would give 4 and count as
            // skipped, as does a channel that was never prepared.
            val watchTimeInSeconds = (System.currentTimeMillis() - lastPreparedTime) / 1000
            if (lastPreparedTime != -1L && watchTimeInSeconds >= 5) {
                analytics.trackWatched(
                    EpgChannelId(liveChannel.channel.channelId),
                    liveChannel.channel.name,
                    watchTimeInSeconds
                )
            } else {
                analytics.trackSkipped(
                    EpgChannelId(liveChannel.channel.channelId),
                    liveChannel.channel.name
                )
            }
        }
        // Cleared so a later call, such as onHide after a channel change, does not report the same
        // channel twice.
        this.watchedLiveChannel = null
    }

    fun onSelectedChannelChanged(): Observable<CategoryLiveChannel> {
        return selectedChannelSubject.subscribeOn(Schedulers.io())
    }

    @Synchronized
    fun handleChannelPreparedEvent() {
        lastPreparedTime = System.currentTimeMillis()
    }
}
