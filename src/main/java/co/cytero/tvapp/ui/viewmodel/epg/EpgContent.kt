/*
 * Runs the EPG screen by linking a MotionLayout-backed view to child view models (playback,
 * channel list, fullscreen list, description, overlay and title hints) that the factory builds.
 * EPG data becomes a shared channel list and timeline. Selections from the channel list or the
 * fullscreen list are matched against that list and published through channelSelection, which
 * playback, description, fullscreen and long-click consumers read. MotionLayout transition
 * callbacks report the fullscreen and animation state, and the view model answers with
 * enterFullscreen/exitFullscreen calls, back-press routing and an automatic fullscreen after idle
 * time. Children and subscriptions are added to this view model's disposables, so disposing it
 * tears them down.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import androidx.constraintlayout.motion.widget.MotionLayout

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.epg.EpgSource
import co.cytero.core.ui.isUpButtonPressed
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.EmptyTransitionListener
import co.cytero.core.util.FragmentHolder
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.takeFirst
import co.cytero.tvapp.ui.viewmodel.epg.longClick.EpgLongClickTitle
import co.cytero.tvapp.ui.viewmodel.epg.longClick.EpgLongClickTitleView
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.tvapp.ui.viewmodel.overlay.Overlay
import co.cytero.tvapp.ui.viewmodel.overlay.OverlayView
import co.cytero.videoapp.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.koptional.toOptional

object EpgContent {

    /**
     * Exposes only outgoing events for the host. Being AddDisposable and Disposable lets it own
     * its subscriptions and children.
     */
    interface ViewModel : AddDisposable, Disposable {

        val bundlesRequired: Observable<ChannelBundleIds>

        val onBackPressed: Observable<Unit>

        val authRequired: Observable<Unit>

        val showClosedCaptionDialog: Observable<Unit>

        /**
         * Property initializers run in declaration order before the init block. Channels,
         * timeline, epgPlayback, epgChannels, fullscreen and overlay therefore exist before init
         * and the observe methods subscribe to them. Moving a property below one that reads it
         * would read an uninitialized value.
         */
        class Impl(
            private val view: View,
            epgSource: EpgSource,
            private val channelsConverter: ChannelsViewDataConverter,
            private val viewModelFactory: EpgViewModelFactory,
            private val sessionTypeSource: SessionTypeSource,
            private val schedulers: SchedulersSet,
            private val isContentActive: Observable<Boolean>,
            bundlePurchased: Observable<Boolean>,
            authRequested: Observable<Unit>
        ) : ViewModel, BaseViewModel() {

            companion object {
                /**
                 * Idle time in seconds; debounce pairs it with TimeUnit.SECONDS.
                 */
                private const val FULLSCREEN_DELAY = 30L
            }

            override val onBackPressed = PublishSubject.create<Unit>()

            override val authRequired = PublishSubject.create<Unit>()

            override val showClosedCaptionDialog = PublishSubject.create<Unit>()

            // Shared so that concurrent subscribers use a single MotionLayout listener. It emits
            // only when a transition starts, so most consumers prepend startWith(false) to get a
            // value before the first transition.
            private val isFullscreen = view.isFullscreen.share()

            // Fed only by observeFullscreenChannelsVisibility. A PublishSubject does not replay,
            // so the fullscreen view model sees only values emitted after it subscribes.
            private val isFullscreenChannelsVisible = PublishSubject.create<Boolean>()

            // Replays the latest resolution to late subscribers, such as the title view models
            // created after the first channel list. It holds None when nothing matches, and
            // consumers use filterSome, so they keep their previous channel.
            private val channelSelection = BehaviorSubject.create<Optional<EpgViewData.Channel>>()

            // Each EPG emission is destructured and converted into view items. These may include
            // entries that are not Channel, which observeEpgUpdates filters out. Sharing runs the
            // conversion once per emission for all subscribers.
            private val channels = epgSource.epg
                .map { (epgTimeline, categories, favouriteCategory) ->
                    channelsConverter.convert(categories, epgTimeline, favouriteCategory)
                }
                .share()

            private val timeline = epgSource.epg
                .map { it.timeline }
                .share()

            private val epgPlayback = viewModelFactory
                .createEpgPlayback(
                    view.provideEpgPlaybackView(),
                    isFullscreen.startWith(false),
                    channelSelection.filterSome(),
                    bundlePurchased,
                    authRequested
                )
                .also {
                    // Adding playback to this view model ties its lifetime to ours.
                    this += it

                    // The subscription is added to the playback view model itself. The filter
                    // keeps only anonymous session types, so a signed-in session never raises
                    // authRequired.
                    it += it.authRequired
                        .mapToLatestFrom(sessionTypeSource.sessionType)
                        .filter { sessionType -> sessionType.isAnonymous()}
                        .subscribeNoErrors {
                            authRequired.onNext(Unit)
                        }
                }

            // Passed straight through from playback.
            override val bundlesRequired = epgPlayback.bundlesRequired

            // Shared because the auto-fullscreen combineLatest subscribes to it alongside other
            // streams.
            private val isPlaybackActive = epgPlayback.isActive().share()

            // The channel list receives the inverse of the fullscreen state, so it gets true while
            // the list layout is shown.
            private val epgChannels = viewModelFactory
                .createEpgChannelsViewModel(
                    view.provideEpgView(),
                    channels,
                    timeline,
                    channelSelection.filterSome(),
                    isFullscreen.map { !it }
                )
                .also {
                    this += it
                }

            private val fullscreen = viewModelFactory
                .createFullscreenViewModel(
                    view.provideFullscreenView(),
                    channels,
                    channelSelection.filterSome(),
                    isFullscreenChannelsVisible
                )
                .also {
                    this += it
                }

            // Read for isOverlaid, which blocks the automatic fullscreen while something is
            // overlaid.
            private val overlay = viewModelFactory
                .createOverlayViewModel(view.provideOverlayView())

            init {
                // Disposing this view model returns the layout to its start state.
                this += Observables.doOnDispose { view.exitFullscreen() }

                this += viewModelFactory.createDescriptionViewModel(
                    view.provideDescriptionView(),
                    channelSelection.filterSome()
                )

                // Despite its name, this carries true from a transition start until its completion
                // and false afterwards. It is shared between the back-press gate and the
                // visibility chain.
                val animationFinished = view.isTransitionRunning
                    .share()

                // Player back presses are only forwarded while no transition is running
                val onBackPressed = animationFinished
                    .map { !it }
                    .switchMap { if (it) epgPlayback.onBackPressed else Observable.never<Unit>() }
                    .share()

                // Channel list back presses reach the host only when not fullscreen. In
                // fullscreen, switchMap drops that stream, and the gated player back press exits
                // fullscreen instead (see observeScreenModes).
                val onEpgBackPressed = isFullscreen
                    .startWith(false)
                    .map { !it }
                    .distinctUntilChanged()
                    .switchMap { if (it) epgChannels.onBackPressed else Observable.never<Unit>() }

                this += onEpgBackPressed
                    .observeOn(schedulers.main)
                    .subscribeNoErrors(this.onBackPressed::onNext)

                // The title view models are built inside this callback, on the main scheduler.
                // They therefore don't exist before channel data arrives, and they are added to
                // this view model for disposal.
                this += channels.takeFirst()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        this += viewModelFactory
                            .createDoubleClickTitleViewModel(
                                view.provideDoubleClickTitleView(),
                                isFullscreen.startWith(false)
                            )
                        // Receives both the selected channel and the channel list's focused
                        // channel, which can differ.
                        this += viewModelFactory
                            .createLongClickTitleViewModel(
                                view.provideLongClickTitleView(),
                                isFullscreen.startWith(false),
                                channelSelection.filterSome(),
                                epgChannels.focusedChannel
                            )
                    }

                // Called last because these methods subscribe to epgPlayback, epgChannels,
                // fullscreen and overlay, which must already be built.
                observeEpgUpdates()
                observeScreenModes(onBackPressed)
                observeFullscreenChannelsVisibility(animationFinished, onBackPressed)
                observeLongPress()
            }

            // Combines the latest Channel-only list with the last pick from either list.
            // startWith(None) makes the first list emission select the first channel. Each new EPG
            // re-resolves the previous pick. For example, a pick of id 5 in category 2 that is
            // missing from the new list yields None, and an empty list with no pick also yields
            // None.
            private fun observeEpgUpdates() {
                Observable.combineLatest(
                    channels.map { channels -> channels.filterIsInstance<EpgViewData.Channel>() },
                    Observable.merge(epgChannels.selectedChannel, fullscreen.getSelectedChannel())
                        .map<Optional<EpgViewData.Channel>> { Some(it) }
                        .startWith(None)
                ) { channels, channel ->
                    when (channel) {
                        is None -> channels.firstOrNull()
                        is Some -> channels.find {
                            // Both fields must match, so the same id under another category is
                            // treated as a different entry.
                            it.id == channel.value.id && it.categoryId == channel.value.categoryId
                        }
                    }.toOptional()
                }.subscribeNoErrors(channelSelection::onNext)
                    .let { this += it }
            }

            // Shows the fullscreen channel list only in fullscreen after the animation ends.
            // Entering fullscreen emits true together with running=true, which gives false. On
            // completion, running=false gives true, and startWith(true) shows the list at once. Up
            // presses show it again, and gated back presses hide it. Leaving fullscreen emits
            // false.
            private fun observeFullscreenChannelsVisibility(
                animationFinished: Observable<Boolean>,
                onBackPressed: Observable<Unit>
            ) {
                Observable.combineLatest(
                    isFullscreen
                        .startWith(false),
                    animationFinished
                        .startWith(false)
                ) { fullscreen, animating ->
                    fullscreen && !animating
                }.distinctUntilChanged()
                    .switchMap { fullscreen ->
                        if (fullscreen) {
                            // Only key events whose isUpButtonPressed holds pass through.
                            epgPlayback.onKeyPressed
                                .filterTrue { it.isUpButtonPressed }
                                .map { true }
                                .startWith(true)
                                .mergeWith(onBackPressed.map { false })
                        } else {
                            Observable.just(false)
                        }
                    }
                    .subscribeNoErrors(isFullscreenChannelsVisible::onNext)
                    .let { this += it }
            }

            private fun observeScreenModes(
                onBackPressed: Observable<Unit>
            ) {
                // In fullscreen, the same gated back press that hides the fullscreen list also
                // starts the transition back to the start state.
                isFullscreen
                    .startWith(false)
                    .distinctUntilChanged()
                    .switchMap { if (it) onBackPressed else Observable.never<Unit>() }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { view.exitFullscreen() }
                    .let { this += it }

                // The channel list can ask for fullscreen directly.
                epgChannels
                    .showFullscreen
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { view.enterFullscreen() }
                    .let { this += it }

                // Enter fullscreen automatically after a period without channel list interactions
                Observable.combineLatest(
                    isFullscreen
                        .startWith(false),
                    isPlaybackActive,
                    isContentActive,
                    overlay.isOverlaid()
                ) { fullscreen, active, contentActive, overlaid ->
                    !fullscreen && contentActive && active && !overlaid
                }.distinctUntilChanged()
                    .switchMap { fullscreen ->
                        if (fullscreen) {
                            // startWith(Unit) starts the timer as soon as the conditions hold,
                            // even without interaction, and each interaction restarts it. With
                            // conditions true at t=0 and an interaction at t=20, fullscreen starts
                            // at t=50. Any condition turning false cancels the timer via
                            // switchMap.
                            epgChannels.interactions
                                .startWith(Unit)
                                .debounce(FULLSCREEN_DELAY, TimeUnit.SECONDS, schedulers.computation)
                        } else {
                            Observable.never<Unit>()
                        }
                    }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { view.enterFullscreen() }
                    .let { this += it }
            }

            // A long click from either list counts only when its id equals the selected channel's
            // id; category is not compared. withLatestFrom drops clicks made before any selection
            // exists. Playback long clicks always count, and each one raises
            // showClosedCaptionDialog.
            private fun observeLongPress() {
                Observable
                    .merge(
                        epgChannels.onLongClick,
                        fullscreen.getOnLongClick()
                    )
                    .withLatestFrom(
                        channelSelection.filterSome(),
                        { longClickChannel, selectedChannel -> selectedChannel.id == longClickChannel.id }
                    ).filterTrue()
                    .events()
                    .mergeWith(epgPlayback.onLongClick)
                    .subscribeNoErrors(showClosedCaptionDialog::onNext)
                    .let { this += it }
            }
        }
    }

    /**
     * A layout-facing contract: the state streams come from MotionLayout transitions, and each
     * provide method builds a child view.
     */
    interface View {
        val isFullscreen: Observable<Boolean>
        val isTransitionRunning: Observable<Boolean>
        fun enterFullscreen()
        fun exitFullscreen()

        fun provideDescriptionView(): EpgDescription.View
        fun provideEpgView(): EpgChannels.View
        fun provideFullscreenView(): EpgFullscreen.View
        fun provideEpgPlaybackView(): EpgPlayback.View
        fun provideDoubleClickTitleView(): EpgDoubleClickTitle.View
        fun provideLongClickTitleView(): EpgLongClickTitle.View
        fun provideOverlayView(): Overlay.View

        class Impl(
            private val fragmentHolder: FragmentHolder,
            private val motion: MotionLayout
        ) : View {

            /**
             * Observable.create is cold, so each subscriber adds its own listener, and
             * setCancellable removes it on dispose. The test 1 - targetPosition <= 0.01 means the
             * target is at or above 0.99. For example, a target of 1.0 gives true and 0.0 gives
             * false.
             */
            override val isFullscreen: Observable<Boolean> = Observable.create { emitter ->

                val listener = object : EmptyTransitionListener() {

                    override fun onTransitionStarted(motion: MotionLayout, startId: Int, endId: Int) {
                        // Fullscreen when the transition heads to the end state
                        emitter.onNext(1 - motion.targetPosition <= 0.01)
                    }
                }

                emitter.setCancellable { motion.removeTransitionListener(listener) }

                motion.addTransitionListener(listener)
            }

            /**
             * Emits nothing until the first transition starts, which is why the view model
             * prepends false.
             */
            override val isTransitionRunning: Observable<Boolean> = Observable.create { emitter ->

                val listener = object : EmptyTransitionListener() {

                    override fun onTransitionStarted(motion: MotionLayout, startId: Int, endId: Int) {
                        emitter.onNext(true)
                    }

                    override fun onTransitionCompleted(motion: MotionLayout, currentId: Int) {
                        emitter.onNext(false)
                    }
                }

                emitter.setCancellable { motion.removeTransitionListener(listener) }

                motion.addTransitionListener(listener)
            }

            override fun provideDescriptionView(): EpgDescription.View =
                EpgDescription.View.Impl(motion)

            override fun provideEpgView(): EpgChannels.View =
                EpgChannels.View.Impl(motion)

            /**
             * Only the fullscreen view is scoped to the fullscreen_container child; the other
             * views take the whole MotionLayout.
             */
            override fun provideFullscreenView(): EpgFullscreen.View =
                EpgFullscreen.View.Impl(motion.find(R.id.fullscreen_container))

            override fun provideEpgPlaybackView(): EpgPlayback.View =
                EpgPlayback.View.Impl(motion)

            override fun provideDoubleClickTitleView(): EpgDoubleClickTitle.View =
                EpgDoubleClickTitle.View.Impl(motion)

            override fun provideLongClickTitleView(): EpgLongClickTitle.View =
                EpgLongClickTitleView(motion)

            /**
             * The overlay view works through the fragment holder rather than the layout.
             */
            override fun provideOverlayView(): Overlay.View =
                OverlayView(fragmentHolder)

            /**
             * Driving the layout to its end state fires the listeners above, which feeds
             * isFullscreen back into the view model.
             */
            override fun enterFullscreen() = motion.transitionToEnd()

            override fun exitFullscreen() = motion.transitionToStart()
        }
    }
}
