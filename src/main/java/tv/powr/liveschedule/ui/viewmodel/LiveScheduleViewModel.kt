/*
 * Turns a live schedule source into screen states for one asset, and turns thumbnail taps into
 * player starts or context menus. Callers push intents through refresh, playLiveEvent and
 * showContextMenu; each goes into a private subject whose pipeline, set up in init, does the
 * lookup and delivers results on the main scheduler. State sits in a BehaviorSubject, so a new
 * subscriber gets the latest value, while player starts go through a PublishSubject and are not
 * replayed. Nothing loads until refresh is first called.
 */
package tv.powr.liveschedule.ui.viewmodel

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextVideoItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.core.ui.adapters.SectionViewData
import tv.powr.core.ui.adapters.ThumbnailViewData
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.liveschedule.domain.LiveSchedule
import tv.powr.liveschedule.domain.LiveScheduleError
import tv.powr.liveschedule.domain.source.LiveScheduleSource

class LiveScheduleViewModel(
    context: ViewModel = BaseViewModel(),
    private val assetId: String,
    label: String,
    private val liveScheduleSource: LiveScheduleSource,
    private val liveScheduleMapper: (List<LiveSchedule>) -> List<SectionViewData>,
    private val menuRouter: MenuRouter,
    screenAnalytics: ScreenAnalytics,
    schedulers: SchedulersSet,
    isVisible: Observable<Boolean>
) : ViewModel by context {

    private val _state = BehaviorSubject.create<LiveScheduleState>()
    val state: Observable<LiveScheduleState> = _state

    private val _startPlayer = PublishSubject.create<Pair<Channel, VideoItem>>()
    val startPlayer: Observable<Pair<Channel, VideoItem>> = _startPlayer

    private val refresh = PublishSubject.create<Refresh>()

    private val onPlayLiveEvent = PublishSubject.create<ThumbnailViewData>()

    private val onShowContextMenu = PublishSubject.create<ThumbnailViewData>()

    init {
        // distinctUntilChanged before filterTrue means a screen view is tracked on each change to
        // visible, not on repeated true values.
        plusAssign(
            isVisible
                .distinctUntilChanged()
                .filterTrue()
                .subscribeNoErrors { screenAnalytics.trackScreen(Screen.LiveSchedule(label, assetId)) }
        )

        // Hard becomes true and Soft false, passed on as isRefresh; switchMap drops an unfinished
        // load when a newer refresh arrives, and distinctUntilChanged stops equal consecutive
        // states from reaching the UI.
        plusAssign(
            refresh
                .map { it is Refresh.Hard }
                .switchMap { getState(it) }
                .distinctUntilChanged()
                .observeOn(schedulers.main)
                .subscribeNoErrors(_state::onNext)
        )

        // switchMap means a newer tap cancels a lookup that has not yet emitted.
        plusAssign(
            onPlayLiveEvent
                .switchMap { findLiveEvent(it.uid) }
                .observeOn(schedulers.main)
                .subscribeNoErrors(_startPlayer::onNext)
        )

        plusAssign(
            onShowContextMenu
                .switchMap { findLiveEvent(it.uid) }
                .observeOn(schedulers.main)
                .subscribeNoErrors {
                    menuRouter.showMenu(ContextVideoItem(it.first, it.second))
                }
        )
    }

    private fun getState(isRefresh: Boolean): Observable<LiveScheduleState> {
        val sections = liveScheduleSource.getLiveSchedule(assetId, isRefresh)
            .map { liveScheduleMapper(it) }
        // Errors for other assets are ignored, and startWith(None) lets combineLatest emit as soon
        // as sections arrive, since it waits for one value from each side.
        val errors = liveScheduleSource.error
            .filter { it.assetId == assetId }
            .map<Optional<LiveScheduleError>> { Some(it) }
            .startWith(None)

        return Observable.combineLatest(
            sections, errors,
            BiFunction<List<SectionViewData>, Optional<LiveScheduleError>, LiveScheduleState> { schedule, error ->
                when {
                    error is Some -> LiveScheduleState.Error(R.string.something_went_wrong)
                    schedule.isNotEmpty() -> LiveScheduleState.Data(schedule)
                    else -> LiveScheduleState.Empty(R.string.search_no_live_events_found)
                }
            }
        ).startWith(LiveScheduleState.Loading(isRefresh))
    }

    // Emits the event with the given uid together with its first channel; events that are missing or have no channel are skipped.
    private fun findLiveEvent(uid: String): Observable<Pair<Channel, VideoItem>> =
        liveScheduleSource.getLiveSchedule(assetId)
            .take(1)
            .map { schedule ->
                val liveEvent = schedule
                    .flatMap { livSchedule -> livSchedule.events }
                    .firstOrNull { it.uid == uid }

                val channel = liveEvent?.firstChannel
                // Only the first schedule emitted is searched, so each tap yields at most one
                // result; the cast gives both branches the Optional type that filterSome needs.
                if (liveEvent == null || channel == null) None else Some(channel to liveEvent) as Optional<Pair<Channel, VideoItem>>
            }
            .filterSome()

    fun playLiveEvent(event: ThumbnailViewData) {
        onPlayLiveEvent.onNext(event)
    }

    fun showContextMenu(event: ThumbnailViewData) {
        onShowContextMenu.onNext(event)
    }

    fun refresh(type: Refresh) {
        refresh.onNext(type)
    }

    /**
     * Hard asks the source with isRefresh true and marks Loading as a refresh; Soft passes false.
     */
    sealed class Refresh {
        object Hard : Refresh()
        object Soft : Refresh()
    }
}
