/*
 * Drives an electronic program guide channel list with a timeline header, a moving "now" marker
 * and a current-date label. A passive View interface and its Android Impl wrap a leanback
 * VerticalGridView and a few layout views. The ViewModel Impl turns the outside channel, timeline,
 * selection and interactivity streams into View calls, each observed on the main scheduler. It
 * also turns the view's click, focus and key streams into its own outputs. Every subscription made
 * in its init goes through plusAssign, together with a hook that calls view.destroy, and view key
 * events are shared by three outputs.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.DividerItemDecoration
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.epg.TimelineProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.ui.KeyEvent
import co.cytero.core.ui.isBackPressed
import co.cytero.core.ui.isCenterPressed
import co.cytero.core.ui.isLeftButtonPressed
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Diff
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.diff
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.toKeyEvent
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit

object EpgChannels {

    /**
     * Passive contract: the view model only pushes finished strings, lists and flags into these
     * methods and reads user input from the four streams.
     */
    interface View {
        val onChannelSelected: Observable<EpgViewData.Channel>
        val onChannelFocused: Observable<EpgViewData.Channel>
        val onKeyPressed: Observable<KeyEvent>
        val onLongClick: Observable<EpgViewData.Channel>

        fun showChannels(viewData: List<EpgViewData>)
        fun setCurrentDate(date: String)
        fun setItemSelected(position: Int)
        fun scrollToPosition(position: Int)
        fun updateTimeProgress(progress: Float)
        fun showTimeline(times: List<String>)

        fun setCurrentDateVisibility(visible: Boolean)
        fun setChannelsLoadingProgressVisibility(visible: Boolean)
        fun setTimelineProgressVisibility(visible: Boolean)
        fun setVisibility(visible: Boolean)
        fun setChannelsFocusability(hasFocus: Boolean)

        fun destroy()

        /**
         * Kotlin runs property initializers and the init block in declaration order. So
         * intervalSize is set before the adapter and progressDrawable are built, and the views are
         * looked up only after that.
         */
        class Impl(private val view: android.view.View) : View {

            private val background: android.view.View
            private val currentDate: TextView
            private val channels: VerticalGridView
            private val timeline: ViewGroup
            private val timelineProgress: android.view.View
            private val channelsLoadingProgress: android.view.View

            // Pixel width of one timeline interval, shared by the adapter and by
            // updateTimeProgress to turn interval counts into pixels.
            private val intervalSize: Int = view.resources.getDimensionPixelSize(R.dimen.tv_epg_timeline_interval_width)
            private val adapter: ChannelsEpgAdapter = ChannelsEpgAdapter(intervalSize)
            private val progressDrawable: ProgressDrawable = newProgressDrawable()

            init {
                background = view.find<android.view.View>(R.id.channels_background)
                currentDate = view.find<TextView>(R.id.current_date)
                channels = view.find<VerticalGridView>(R.id.channels)
                timeline = view.find<ViewGroup>(R.id.timeline)
                timelineProgress = view.find<android.view.View>(R.id.progress)
                channelsLoadingProgress = view.find<android.view.View>(R.id.loading_progress)
                val decoration = DividerItemDecoration(channels.context, DividerItemDecoration.VERTICAL)
                // getDrawable can return null, in which case the decoration keeps its own default
                // divider drawable.
                val divider = ContextCompat.getDrawable(view.context, R.drawable.tv_epg_divider_drawable)
                if (divider != null) {
                    decoration.setDrawable(divider)
                }
                channels.addItemDecoration(decoration)
                channels.setAdapter(adapter)
                // Places the alignment point within each item at 10 percent of the item, with no
                // extra pixel offset.
                channels.itemAlignmentOffset = 0
                channels.itemAlignmentOffsetPercent = 10f
                // The drawable is the view's background, so setProgress on it is all
                // updateTimeProgress needs to move the marker.
                timelineProgress.background = progressDrawable
                currentDate.background = newTimelineBorderDrawable()
            }

            private fun newProgressDrawable(): ProgressDrawable {
                return ProgressDrawable(
                        ContextCompat.getColor(view.context, R.color.tv_epg_timeline_progress_background),
                        ContextCompat.getColor(view.context, R.color.tv_epg_timeline_progress_arrow),
                        ProgressDrawable.ArrowSize(
                                view.resources.getDimensionPixelSize(R.dimen.tv_epg_arrow_width),
                                view.resources.getDimensionPixelSize(R.dimen.tv_epg_arrow_height)
                        )
                )
            }

            private fun newTimelineBorderDrawable(): Drawable {
                return BorderDrawable.create(
                        ContextCompat.getColor(view.context, R.color.tv_epg_channels_divider_color),
                        view.resources.getDimensionPixelSize(R.dimen.tv_epg_border_width),
                        view.resources.getDimensionPixelSize(R.dimen.tv_epg_timeline_border_height)
                )
            }

            override fun showChannels(viewData: List<EpgViewData>) { adapter.items = viewData }

            override fun setCurrentDate(date: String) = currentDate.setText(date)

            override fun setItemSelected(position: Int) { adapter.selectedPosition = position }

            override fun scrollToPosition(position: Int) {
                channels.scrollToPosition(position)
            }

            // progress arrives as a count of timeline intervals since the timeline start. For
            // example, 1.5 intervals with a 200 px interval width gives 300 px.
            override fun updateTimeProgress(progress: Float) {
                progressDrawable.setProgress(progress * intervalSize)
            }

            // Rebuilds the strip from scratch on each call, so repeated timeline emissions replace
            // the labels instead of adding to them. Each interval gets its own border drawable
            // instance.
            override fun showTimeline(times: List<String>) {
                timeline.removeAllViews()
                for (time in times) {
                    val interval = timeline.inflate(R.layout.tv_epg_timeline_interval, false)
                    interval.background = newTimelineBorderDrawable()
                    val timeView = interval.find<TextView>(R.id.time)
                    timeView.text = time
                    timeline.addView(interval)
                }
            }

            override val onChannelSelected: Observable<EpgViewData.Channel> = adapter.onItemClicked

            override val onChannelFocused: Observable<EpgViewData.Channel> = adapter.onItemFocused

            // Forwards every key event; the back key is consumed by the grid
            override val onKeyPressed: Observable<KeyEvent> = Observable.create { emitter ->
                channels.setOnKeyInterceptListener { event ->
                    emitter.onNext(event.toKeyEvent())
                    // Returning true consumes only the back key. All other keys are still
                    // forwarded here and then handled by the grid as usual, so d-pad navigation
                    // keeps working.
                    event.keyCode == android.view.KeyEvent.KEYCODE_BACK
                }
                // The grid holds a single intercept listener, so a second subscription would
                // replace the first one's listener. The view model therefore shares this stream.
                emitter.setCancellable { channels.setOnKeyInterceptListener(null) }
            }

            override val onLongClick: Observable<EpgViewData.Channel> = adapter.onLongClicked

            override fun setCurrentDateVisibility(visible: Boolean) = currentDate.setVisible(visible)

            override fun setChannelsLoadingProgressVisibility(visible: Boolean) = channelsLoadingProgress.setVisible(visible)

            override fun setTimelineProgressVisibility(visible: Boolean) = timelineProgress.setVisible(visible)

            // Fades the five visible parts together. The loading spinner is not included.
            override fun setVisibility(visible: Boolean) {
                channels.setVisibilityWithFade(visible)
                timeline.setVisibilityWithFade(visible)
                timelineProgress.setVisibilityWithFade(visible)
                currentDate.setVisibilityWithFade(visible)
                background.setVisibilityWithFade(visible)
            }

            override fun destroy() = timeline.removeAllViews()

            // Blocking descendants keeps d-pad focus out of the channel rows too, not just off the
            // grid. With FOCUS_AFTER_DESCENDANTS the rows can take focus again, and requestFocus
            // pulls focus into the grid.
            override fun setChannelsFocusability(hasFocus: Boolean) {
                channels.isFocusable = hasFocus

                if (hasFocus) {
                    channels.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                    channels.requestFocus()
                } else {
                    channels.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    channels.clearFocus()
                }
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        val selectedChannel: Observable<EpgViewData.Channel>
        val focusedChannel: Observable<EpgViewData.Channel>
        val showFullscreen: Observable<Unit>
        val interactions: Observable<Unit>
        val onBackPressed: Observable<Unit>

        val onLongClick: Observable<EpgViewData.Channel>

        /**
         * All inputs are streams supplied from outside. Channel selection and interactivity are
         * driven by the caller, not by this view model.
         */
        class Impl(view: View,
                   stringResources: StringResources,
                   timeFormatter: TimeDateFormatter,
                   timeProvider: TimeProvider,
                   schedulers: SchedulersSet,
                   timelineSource: Observable<TimelineProvider.Timeline>,
                   channelsSource: Observable<List<EpgViewData>>,
                   channelSelectionSource: Observable<EpgViewData.Channel>,
                   isInteractiveSource: Observable<Boolean>) : BaseViewModel(), ViewModel {

            // Plain pass-through of item clicks; nothing here changes the selection on click.
            override val selectedChannel: Observable<EpgViewData.Channel> = view.onChannelSelected
            override val focusedChannel: Observable<EpgViewData.Channel>
            override val showFullscreen: Observable<Unit>

            override val interactions: Observable<Unit>
            override val onBackPressed: Observable<Unit>

            override val onLongClick: Observable<EpgViewData.Channel>

            private val keyPressed: Observable<KeyEvent>

            init {
                focusedChannel = view.onChannelFocused
                onLongClick = view.onLongClick
                // share keeps one upstream subscription, and so one intercept listener, while
                // showFullscreen, interactions and onBackPressed are all subscribed.
                keyPressed = view.onKeyPressed.share()

                // combineLatest emits only once both focus and selection have emitted at least
                // once. A match needs both id and categoryId to be equal, so the same channel
                // under another category does not count.
                val selectionEqualsFocus = Observable.combineLatest(view.onChannelFocused, channelSelectionSource, BiFunction { focused: EpgViewData.Channel, selected: EpgViewData.Channel -> focused.id == selected.id && focused.categoryId == selected.categoryId })
                // Only changes of the match state pass, so the switchMap below restarts only when
                // focus moves onto or off the selected channel.
                val showFullscreenChanges = selectionEqualsFocus.distinctUntilChanged()

                // Key presses only count while the focused channel is the selected one
                showFullscreen = showFullscreenChanges.switchMap { focusedOnSelected ->
                    if (focusedOnSelected) {
                        // Each center press is paired with the previous center press, and the pair
                        // passes when their eventTime gap is below DOUBLE_CLICK_DELAY. For
                        // example, presses at 10000 and 10600 give 600 < 1000 and pass. Presses
                        // made while focus was elsewhere are not seen, because keyPressed is not
                        // replayed to the new inner stream.
                        keyPressed
                                .filterTrue { it.isCenterPressed }
                                .diff()
                                .filterTrue { it.curr.eventTime - it.prev.eventTime < DOUBLE_CLICK_DELAY }
                    } else {
                        // switchMap has already disposed the previous inner stream, so no
                        // fullscreen event can fire while focus is off the selected channel.
                        Observable.never<Diff<KeyEvent>>()
                    }
                }.events()

                // Every key except back and left counts as an interaction.
                interactions = keyPressed.filter { !(it.isBackPressed || it.isLeftButtonPressed) }.events()

                onBackPressed = keyPressed.filterTrue { it.isBackPressed }.events()

                // Initial state set synchronously during construction: the spinner shows until the
                // first channel list arrives, and the marker stays hidden until the first progress
                // tick.
                view.setChannelsLoadingProgressVisibility(true)
                view.setTimelineProgressVisibility(false)

                plusAssign(Observables.doOnDispose { view.destroy() })

                // Repeated equal values are dropped so focus is not re-requested or re-cleared for
                // nothing.
                val interactive = isInteractiveSource
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                plusAssign(interactive.subscribeNoErrors { view.setChannelsFocusability(it) })

                // Repeats of the same id and categoryId are dropped. withLatestFrom ignores
                // selections that arrive before channelsSource has emitted. indexOf finds the
                // position by equality in the latest list.
                val channelChanges = channelSelectionSource.distinctUntilChanged { s1, s2 -> (s1.id == s2.id) && (s1.categoryId == s2.categoryId) }
                        .withLatestFrom(channelsSource, BiFunction { selectedChannel: EpgViewData.Channel, channels: List<EpgViewData> -> channels.indexOf(selectedChannel) })
                        .observeOn(schedulers.main)
                plusAssign(channelChanges.subscribeNoErrors {
                    view.setItemSelected(it)
                    view.scrollToPosition(it)
                })

                val channels = channelsSource.observeOn(schedulers.main)
                // The spinner is hidden after every list, so only the first emission changes what
                // is seen.
                plusAssign(channels.subscribeNoErrors {
                    view.showChannels(it)
                    view.setChannelsLoadingProgressVisibility(false)
                })

                // Each interval start is formatted into the label shown above its column.
                val timeline = timelineSource
                        .map { it.intervals.map { i -> timeFormatter.formatTime(i) } }
                        .observeOn(schedulers.main)
                plusAssign(timeline.subscribeNoErrors { view.showTimeline(it) })

                // A new ticker starts for each timeline and the previous one is dropped. The first
                // tick is immediate, then one follows every second on the computation scheduler.
                // For example, 45 minutes after start gives 2700000 / 1800000 = 1.5 intervals.
                val progress = timelineSource.switchMap { timeline ->
                    val start = timeline.start
                    Observable.interval(0L, PROGRESS_INTERVAL, TimeUnit.MILLISECONDS, schedulers.computation)
                            .map { (timeProvider.getTimestamp() - start) / TIMELINE_INTERVAL_DURATION.toFloat() }
                }.observeOn(schedulers.main)
                plusAssign(progress.subscribeNoErrors {
                    // Visibility is set on every tick. Only the first one changes anything,
                    // because the marker starts hidden.
                    view.setTimelineProgressVisibility(true)
                    view.updateTimeProgress(it)
                })

                // First tick is aligned to the start of the next minute
                val delay = CURRENT_DATE_INTERVAL - timeProvider.getTimestamp() % CURRENT_DATE_INTERVAL
                // The delay is computed once, at construction. For example, if now % 60000 is
                // 42000, the first tick comes after 18000 ms and later ticks every 60000 ms.
                // startWith(0L) makes the label appear at once instead of waiting for that first
                // tick.
                val currentDate = Observable.interval(delay, CURRENT_DATE_INTERVAL, TimeUnit.MILLISECONDS, schedulers.computation)
                        .startWith(0L)
                        .map {
                            val timestamp = timeProvider.getTimestamp()
                            // The timestamp is read again at each tick, so the label reflects the
                            // time of emission, not the schedule.
                            stringResources.getString(R.string.epg_current_date, timeFormatter.shortDay(timestamp), timeFormatter.formatTime(timestamp))
                        }
                        .observeOn(schedulers.main)
                plusAssign(currentDate.subscribeNoErrors { view.setCurrentDate(it) })
            }

            private companion object {
                // timer delays
                private const val TIMELINE_INTERVAL_DURATION = (30 * 60 * 1000).toLong()
                private const val PROGRESS_INTERVAL = (1 * 1000).toLong()
                private const val CURRENT_DATE_INTERVAL = (60 * 1000).toLong()

                /**
                 * Largest eventTime gap between two center presses that still opens fullscreen.
                 */
                private const val DOUBLE_CLICK_DELAY = 1000L
            }
        }
    }
}
