/*
 * Drives a fullscreen channel strip with a program overlay. The view model turns an EPG stream, an
 * outside channel selection and a visibility flag into calls on View. View.Impl binds those calls
 * to a leanback HorizontalGridView and two program rows, and reports focus, clicks, long clicks
 * and key presses back as observables. Every subscription is added to the view model's
 * disposables, and disposing it calls view.destroy(). All view updates are observed on the main
 * scheduler, while the program timers and the idle debounce run on the computation scheduler.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.ui.KeyEvent
import co.cytero.core.ui.isBackPressed
import co.cytero.core.ui.isDownButtonPressed
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.show
import co.cytero.extenstions.toKeyEvent
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgProgram
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.ProgramViewData
import co.cytero.videoapp.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.math.max

import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional

object EpgFullscreen {

    /**
     * Passes the view's channel clicks and long clicks straight through to callers, and owns every
     * subscription that keeps the view in sync.
     */
    interface ViewModel : Disposable, AddDisposable {
        fun getSelectedChannel(): Observable<EpgViewData.Channel>
        fun getOnLongClick(): Observable<EpgViewData.Channel>

        /**
         * All wiring happens in init, so the streams are built as soon as the object is
         * constructed.
         */
        class Impl(
                view: View,
                private val stringResources: StringResources,
                private val schedulers: SchedulersSet,
                private val timeProvider: TimeProvider,
                epg: Observable<List<EpgViewData>>,
                channelSelection: Observable<EpgViewData.Channel>,
                isVisible: Observable<Boolean>
        ) : BaseViewModel(), ViewModel {

            private val selectedChannel: Observable<EpgViewData.Channel>
            private val onLongClick: Observable<EpgViewData.Channel>

            override fun getSelectedChannel() = selectedChannel
            override fun getOnLongClick() = onLongClick

            init {
                selectedChannel = view.onChannelSelected
                onLongClick = view.onLongClick

                // Disposing the view model fades the view out and clears its program rows through
                // destroy().
                this += Observables.doOnDispose { view.destroy() }

                // A leading Header is dropped so this list lines up with what the adapter shows.
                // The indexOf lookups below search this same list, so the index they find is an
                // adapter position. share() lets the three consumers use one upstream
                // subscription.
                val sharedEpg = epg
                    .map { if (it.firstOrNull() is EpgViewData.Header) it.drop(1) else it }
                        .share()

                val displayedEpg = sharedEpg
                    .observeOn(schedulers.main)
                this += displayedEpg.subscribeNoErrors { view.showChannels(it) }

                // Channels count as equal only when both id and categoryId match. The same channel
                // listed under another category is a new selection, while a repeated pair is
                // skipped.
                val distinctChannels = channelSelection
                    .distinctUntilChanged { prev, channel ->
                        prev.id == channel.id && prev.categoryId == channel.categoryId
                    }

                // indexOf relies on equals. A channel that is not in the list yields -1, which is
                // passed on unchanged. Nothing is emitted until sharedEpg has produced a list.
                val selectedIndex = distinctChannels
                    .withLatestFrom(sharedEpg) { current, all -> all.indexOf(current) }
                    .observeOn(schedulers.main)
                this += selectedIndex.subscribeNoErrors { view.setItemSelected(it) }

                // Reads the raw epg stream, because sharedEpg has lost its first Header. If no
                // header matches the channel's categoryId, nothing is emitted and the old title
                // stays.
                val focusedCategory = view.onItemFocused
                    .ofType(EpgViewData.Channel::class.java)
                    .withLatestFrom(epg) { channel, all ->
                        all
                            .filterIsInstance<EpgViewData.Header>()
                            .firstOrNull { it.id == channel.categoryId }
                            .toOptional()
                    }
                    .filterSome()
                    .map { header -> header.title }
                    .observeOn(schedulers.main)
                this += focusedCategory.subscribeNoErrors { view.setCategoryTitle(it) }

                // The grid can report the same item again as focus settles, so repeats with the
                // same id and categoryId pair are skipped before the programs are remapped.
                val focusedChannel = view.onItemFocused
                        .ofType(EpgViewData.Channel::class.java)
                        .distinctUntilChanged { prev, channel ->
                            prev.id == channel.id && prev.categoryId == channel.categoryId
                        }

                // Re-maps the programs each time one of the upcoming programs starts
                val programsOfFocused = focusedChannel.switchMap { channel ->
                    val currentTime = timeProvider.getTimestamp()
                    // Finished programs are dropped once, at focus time. At time 1000, a program
                    // ending at 900 is removed and one ending at 1500 is kept.
                    val epgPrograms = channel.programs.filter { it.end > currentTime }

                    // Observable.merge runs all timers at the same time, and every tick re-maps
                    // the same list. The first program has already started, so its delay is 0 and
                    // the rows fill at once. With no unfinished programs the list is empty, a
                    // single empty list is emitted, and the rows are hidden.
                    Observable.merge(scheduleUpdatePrograms(epgPrograms, currentTime))
                        .defaultIfEmpty(0L)
                        .map { mapPrograms(epgPrograms) }
                }.observeOn(schedulers.main)

                // Index 0 fills the current row and index 1 the next row. A missing entry becomes
                // null, and that row is hidden.
                this += programsOfFocused.subscribeNoErrors { view.setPrograms(it.getOrNull(0), it.getOrNull(1)) }

                // onKeyPressed installs a single intercept listener, and cancelling it clears that
                // listener. Sharing means the three consumers below use one listener instead of
                // replacing or clearing each other's.
                val keyPresses = view.onKeyPressed.share()

                // Any key except back/down shows the overlay; back/down or inactivity hide it
                val showOnOtherKeys = keyPresses
                    .filter {
                        val isBack = it.isBackPressed
                        val isDown = it.isDownButtonPressed
                        return@filter !isBack && !isDown
                    }
                    .map { true }
                val hideOnOverlayKeys = keyPresses
                        .filterTrue { it.isBackPressed || it.isDownButtonPressed }
                        .map { false }
                // Each key press restarts the debounce. startWith(Unit) starts the countdown even
                // if no key is ever pressed. With presses at 0 s and 3 s, the overlay hides at 8
                // s.
                val idleTimer = keyPresses
                        .events()
                        .startWith(Unit)
                        .debounce(OVERLAY_HIDE_DURATION, TimeUnit.SECONDS, schedulers.computation)
                        .map { false }

                // Whichever of the three streams emitted last decides the overlay state.
                val overlayState = Observable.merge(showOnOtherKeys, hideOnOverlayKeys, idleTimer)

                // When isVisible turns true, the overlay shows at once and overlayState is
                // subscribed afresh, which restarts the idle timer. When it turns false, switchMap
                // drops overlayState and hides the overlay. distinctUntilChanged avoids starting
                // the same fade twice.
                val overlayVisibility = isVisible
                    .switchMap { visible -> if (visible) overlayState.startWith(true) else Observable.just(false) }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                this += overlayVisibility.subscribeNoErrors { view.setVisibility(it) }

                // Each time visibility turns true, it is paired with channelSelection, and the
                // grid is scrolled to that channel's index in the header-stripped list.
                val visibleChannelSelection = isVisible.filterTrue()
                        .mapToLatestFrom(channelSelection)

                val selectedVisibleIndex = visibleChannelSelection
                        .withLatestFrom(sharedEpg) { current, all -> all.indexOf(current) }
                        .observeOn(schedulers.main)
                this += selectedVisibleIndex.subscribeNoErrors { view.scrollToChannel(it) }
            }

            // Builds one timer per program, firing when that program starts. With current time
            // 1000, a start of 800 gives max(0, -200) = 0 ms, and a start of 1600 gives 600 ms.
            private fun scheduleUpdatePrograms(programs: List<EpgProgram>,
                                               currentTime: Long): List<Observable<Long>> {
                return programs
                    .map {
                        Observable.timer(max(0L, it.start - currentTime), TimeUnit.MILLISECONDS,
                                schedulers.computation)
                    }
            }

            // Filters again with a fresh timestamp, because a tick can arrive after earlier
            // programs have ended. With programs ending at 1200 and 2000 and a tick at 1500, the
            // second program becomes "on now". At most two are kept. Index 0 gets the on-now label
            // and index 1 the next label. Entries that are not Program map to null, so their row
            // is hidden.
            private fun mapPrograms(programs: List<EpgProgram>): List<ProgramViewData?> {
                val availablePrograms = programs.filter { it.end > timeProvider.getTimestamp() }
                return availablePrograms.take(2).mapIndexed { index, epgProgram ->
                    val status = stringResources.getString(if (index == 0) R.string.epg_on_now else R.string.epg_next)
                    when (epgProgram) {
                        is EpgProgram.Program -> ProgramViewData(status, epgProgram.title, epgProgram.duration)
                        else -> null
                    }
                }
            }

            private companion object {
                /**
                 * Seconds without a key press before the overlay hides.
                 */
                private const val OVERLAY_HIDE_DURATION = 5L
            }
        }
    }

    /**
     * Has no logic of its own: it exposes input as observables and takes display commands from the
     * view model.
     */
    interface View {
        val onChannelSelected: Observable<EpgViewData.Channel>
        fun setCategoryTitle(title: String)
        fun setItemSelected(position: Int)
        fun setVisibility(isVisible: Boolean)
        val onItemFocused: Observable<EpgViewData>
        val onKeyPressed: Observable<KeyEvent>
        val onLongClick: Observable<EpgViewData.Channel>

        fun showChannels(viewData: List<EpgViewData>)
        fun scrollToChannel(position: Int)
        fun setPrograms(current: ProgramViewData?, next: ProgramViewData?)
        fun destroy()

        /**
         * Looks up all child views once, in the root it is given.
         */
        class Impl(private val view: android.view.View) : View {
            private val title: TextView = view.find(R.id.title)
            private val channels: HorizontalGridView = view.find(R.id.channels_fullscreen)
            private val programsList: ViewGroup = view.find(R.id.programs)
            private val currentProgram: android.view.View = view.find(R.id.epg_current_program)
            private val nextProgram: android.view.View = view.find(R.id.epg_next_program)
            private val programsDivider: android.view.View = view.find(R.id.epg_programs_divider)

            private val adapter = ChannelsFullscreenAdapter()

            override val onChannelSelected: Observable<EpgViewData.Channel> =
                adapter.onItemClicked as Observable<EpgViewData.Channel>

            override fun setCategoryTitle(title: String) = this.title.setText(title)

            // Every key is reported; back, up and down are consumed by the grid
            override val onKeyPressed: Observable<KeyEvent> = Observable.create<KeyEvent> { emitter ->
                channels.setOnKeyInterceptListener { keyEvent ->
                    emitter.onNext(keyEvent.toKeyEvent())
                    // The event is emitted before the consume decision, so consumed keys still
                    // reach the view model. The returned boolean tells the grid whether to consume
                    // the key.
                    val eventKeyCode = keyEvent.keyCode
                    eventKeyCode == android.view.KeyEvent.KEYCODE_BACK || eventKeyCode == android.view.KeyEvent.KEYCODE_DPAD_UP
                        || eventKeyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN
                }
                emitter.setCancellable { channels.setOnKeyInterceptListener(null) }
            }

            override val onLongClick: Observable<EpgViewData.Channel> =
                adapter.onLongClicked as Observable<EpgViewData.Channel>

            // The position comes from indexOf, so -1 reaches the adapter unchanged.
            override fun setItemSelected(position: Int) { adapter.selectedPosition = position }

            override fun scrollToChannel(position: Int) {
                channels.scrollToPosition(position)
            }

            override fun showChannels(viewData: List<EpgViewData>) {
                adapter.items = viewData
            }

            override fun setPrograms(current: ProgramViewData?, next: ProgramViewData?) {
                // The divider shows only when both rows are filled.
                programsDivider.setVisible(current != null && next != null)
                fillProgram(current, currentProgram)
                fillProgram(next, nextProgram)
            }

            // A null program hides its row. Otherwise the three text fields are filled and the row
            // is shown.
            private fun fillProgram(program: ProgramViewData?, view: android.view.View) {
                if (program != null) {
                    view.find<TextView>(R.id.status).text = program.status
                    view.find<TextView>(R.id.title).text = program.title
                    view.find<TextView>(R.id.duration).text = program.duration

                    view.show()
                } else {
                    view.hide()
                }
            }

            override val onItemFocused: Observable<EpgViewData> = Observable.create<EpgViewData> { emitter ->
                val listener = object : OnChildViewHolderSelectedListener() {
                    override fun onChildViewHolderSelected(parent: RecyclerView,
                                                           child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                        // getOrNull drops any position outside the current items, so no focus
                        // event is emitted for it.
                        adapter.items.getOrNull(position)?.let { emitter.onNext(it) }
                    }
                }
                channels.addOnChildViewHolderSelectedListener(listener)
                emitter.setCancellable { channels.removeOnChildViewHolderSelectedListener(listener) }
            }

            // Focused items are kept at a fixed pixel offset from the grid's start, taken from the
            // padding dimension. WINDOW_ALIGN_NO_EDGE keeps that offset even at the first and last
            // items.
            init {
                channels.adapter = adapter
                channels.itemAlignmentOffset = 0
                channels.itemAlignmentOffsetPercent = android.view.View.NO_ID.toFloat()
                channels.windowAlignmentOffset = view.resources
                        .getDimensionPixelSize(R.dimen.tv_epg_fullscreen_channels_padding_horizontal)
                channels.windowAlignmentOffsetPercent = HorizontalGridView.WINDOW_ALIGN_NO_EDGE.toFloat()
                channels.windowAlignment = HorizontalGridView.WINDOW_ALIGN_NO_EDGE
            }

            override fun setVisibility(isVisible: Boolean) {
                view.setVisibilityWithFade(isVisible, requestFocus = { view.requestFocus() })
            }

            // Fades the root out, and when it hides, also removes every child of the programs
            // container.
            override fun destroy() {
                view.setVisibilityWithFade(false,
                        requestFocus = { view.requestFocus() },
                        hideOperation = {
                            hide()
                            programsList.removeAllViews()
                        })
            }
        }
    }
}
