/*
 * Turns EPG channel selections into playback. Each distinct channel, and each purchase or auth
 * re-trigger for it, swaps in a URL loader. A successful result then swaps that loader for a
 * player view model, while a bundle-payment error emits bundlesRequired. A single SwapDisposable
 * keeps at most one loader or player alive at a time. The player state is combined with the
 * isLoadingUrl subject into isActive, which feeds sleep mode. Every subscription is owned by the
 * view model and ends when it is disposed.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import co.cytero.common.data.LoadUrlException
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.EpgAnalyticsService
import co.cytero.core.data.entity.AccessType
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.epg.EpgHistory
import co.cytero.core.data.video.ContentSourceProvider
import co.cytero.core.ui.KeyEvent
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.SwapDisposable
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterFalse
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.domain.bundle.BundleDelegate
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import tv.powr.videoplayer.SwitchVideoPlayer
import tv.powr.videoplayer.VideoPlayer

object EpgPlayback {
    interface View {
        fun provideUrlLoaderView(): EpgUrlLoader.View
        fun providePlayerView(): EpgPlayer.View
        fun provideEpgSleepModeView(): EpgSleepMode.View
        fun providePlayerKeyEventsView(): EpgPlayerKeyEvents.View

        /**
         * Each provide call wraps the same Android view in a new sub-view object; nothing is
         * cached.
         */
        class Impl(private val view: android.view.View) : View {

            override fun provideUrlLoaderView(): EpgUrlLoader.View {
                return EpgUrlLoader.View.Impl(view)
            }

            override fun providePlayerView(): EpgPlayer.View {
                return EpgPlayer.View.Impl(view)
            }

            override fun provideEpgSleepModeView(): EpgSleepMode.View {
                return EpgSleepMode.View.Impl(view)
            }

            override fun providePlayerKeyEventsView(): EpgPlayerKeyEvents.View {
                return EpgPlayerKeyEvents.View.Impl(view)
            }
        }
    }

    interface ViewModel : Disposable, AddDisposable {
        val authRequired: Observable<Unit>
        val bundlesRequired: Observable<ChannelBundleIds>
        val onBackPressed: Observable<Unit>
        val onKeyPressed: Observable<KeyEvent>
        val onLongClick: Observable<Unit>
        fun isActive(): Observable<Boolean>

        /**
         * isRefresh is false for the first load of a channel and true when a purchase or auth
         * request re-emits that same channel.
         */
        class ChannelSelection(val isRefresh: Boolean, val channel: EpgViewData.Channel)

        class Impl(
            private val view: View,
            private val viewModelFactory: EpgViewModelFactory,
            private val analyticsService: EpgAnalyticsService,
            private val epgHistory: EpgHistory,
            private val bundleDelegate: BundleDelegate,
            private val schedulers: SchedulersSet,
            private val isFullscreenSource: Observable<Boolean>,
            private val channelSelection: Observable<EpgViewData.Channel>,
            private val bundlePurchased: Observable<Boolean>,
            private val authRequested: Observable<Unit>,
            private val videoPlayer: SwitchVideoPlayer,
            private val visibility: Observable<Boolean>
        ) : BaseViewModel(), ViewModel {
            // PublishSubject replays nothing, so only subscribers present at emission time receive
            // a bundle request; the same holds for authRequired.
            override val bundlesRequired = PublishSubject.create<ChannelBundleIds>()
            override val authRequired = PublishSubject.create<Unit>()
            // Starts false, goes true when a loader is created and back to false when that loader
            // emits a result.
            private val isLoadingUrl = BehaviorSubject.createDefault(false)
            private val isActive: Observable<Boolean>
            // Registered through plusAssign so it is disposed together with this view model.
            private val playerKeyEvents = viewModelFactory.createPlayerKeyEvents(view.providePlayerKeyEventsView(), isFullscreenSource).also(::plusAssign)
            override val onKeyPressed = playerKeyEvents.onKeyPressed
            override val onBackPressed = playerKeyEvents.onBackPressed
            override val onLongClick = playerKeyEvents.onLongClick

            init {
                // Buffering counts as playing, so isActive stays true while rebuffering.
                // startWith(false) gives combineLatest a first value before the player reports any
                // state.
                val isPlayingFlowable = videoPlayer.state
                        .map { it == VideoPlayer.State.Playing || it == VideoPlayer.State.Buffering }
                        .startWith(false)
                // combineLatest waits for both sources; the startWith and the subject's default
                // make it emit false immediately. share() lets sleep mode and external callers use
                // one upstream subscription.
                isActive = Observable.combineLatest(isPlayingFlowable, isLoadingUrl) { isPlaying, isLoading ->
                    isPlaying || isLoading
                }.share()
                // Runs after isActive is assigned, which observeSleepMode depends on, since it
                // reads isActive().
                observePlayback()
                observeSleepMode()
                trackAnalytics()
            }

            override fun isActive() = isActive

            private fun trackAnalytics() {
                // Analytics stop is reported only when the view model is disposed, not on channel
                // change.
                plusAssign(Observables.doOnDispose { analyticsService.notifyStop() })
                // Filtering by id means reselecting the current channel neither saves history nor
                // restarts analytics.
                channelSelection
                        .distinctUntilChanged { channel -> channel.id }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { channel ->
                            epgHistory.saveWatchedChannel(channel.id)
                            analyticsService.notifyStart(channel)
                        }.also(::plusAssign)
            }

            private fun observePlayback() {
                // Each set on this disposable disposes whatever loader or player it held before.
                val playbackDisposable = newChildSwapDisposable()
                // The first emission per channel is the initial load; purchases and auth re-emit it as a refresh
                val channelSelectionRequests = channelSelection
                        .distinctUntilChanged { channel -> channel.id }
                        .switchMap { channel ->
                            Observable
                                    .merge(
                                            bundlePurchased.filterTrue().map { true },
                                            authRequested.map { true },
                                            Observable.just(Unit).map { false }
                                    )
                                    .map { isRefresh -> ChannelSelection(isRefresh, channel) }
                        }.observeOn(schedulers.main)

                plusAssign(channelSelectionRequests.subscribeNoErrors { selection ->
                    loadContentSource(playbackDisposable, selection)
                })

                // startWith(true) brings the player out of background as soon as this subscribes,
                // before any visibility change.
                val isVisible = visibility
                        .startWith(true)
                        .observeOn(schedulers.main)
                plusAssign(isVisible.subscribeNoErrors { isVisible ->
                    if (isVisible) {
                        videoPlayer.moveFromBackground()
                    } else {
                        videoPlayer.moveToBackground()
                    }
                })

                // The shared player is released only when the whole view model is disposed.
                plusAssign(Observables.doOnDispose { videoPlayer.release() })
            }

            private fun observeSleepMode() {
                // The sleep-mode view model receives isActive and is disposed with this one.
                viewModelFactory
                        .createEpgSleepModeViewModel(view.provideEpgSleepModeView(), isFullscreenSource, isActive())
                        .also { sleepMode -> plusAssign(sleepMode) }
            }

            private fun loadContentSource(
                    playbackDisposable: SwapDisposable,
                    selection: ChannelSelection
            ) {
                // Marks loading true only after set has disposed the previous loader or player, so
                // an older loader can no longer reset the flag.
                playbackDisposable.set {
                    viewModelFactory.createEpgUrlLoader(
                            view.provideUrlLoaderView(),
                            bundlePurchased.filterFalse().events(),
                            selection.channel
                    ).also { urlLoader ->
                        isLoadingUrl.onNext(true)
                        // The result subscription belongs to the loader, so it ends when the
                        // loader is swapped out. A result that is neither Success nor Error only
                        // clears the loading flag.
                        urlLoader.contentSource.observeOn(schedulers.main)
                                .subscribeNoErrors { result ->
                                    isLoadingUrl.onNext(false)
                                    if (result is ContentSourceProvider.Result.Success) {
                                        // createPlayer calls set on the same disposable, which
                                        // disposes this loader, including the running
                                        // subscription, and replaces it with the player.
                                        createPlayer(selection, playbackDisposable, result)
                                    } else if (result is ContentSourceProvider.Result.Error) {
                                        createError(result)
                                    }
                                }
                                .also(urlLoader::plusAssign)
                    }
                }
            }

            private fun createError(result: ContentSourceProvider.Result.Error) {
                val reason = result.reason
                // Only bundle-payment errors that the delegate can handle are forwarded; every
                // other error is ignored here apart from clearing the loading flag.
                if (reason is LoadUrlException.PaymentRequired.Bundle && bundleDelegate.canHandleBundledVideoError()) {
                    bundlesRequired.onNext(ChannelBundleIds(reason.bundleIds, emptyList(), EpgChannelId(reason.playableId.id)))
                }
            }

            private fun createPlayer(
                    selection: ChannelSelection,
                    playbackDisposable: SwapDisposable,
                    result: ContentSourceProvider.Result.Success
            ) {
                // Auth is requested only on the initial load, so the refresh caused by
                // authRequested does not ask again. The player is still created either way.
                if (selection.channel.accessType == AccessType.REQUIRES_LOGIN && !selection.isRefresh) {
                    authRequired.onNext(Unit)
                }
                // Replaces the finished URL loader with the player for this channel and content
                // source.
                playbackDisposable.set {
                    viewModelFactory.createPlayerViewModel(
                            view.providePlayerView(),
                            selection.channel,
                            result.contentSource
                    )
                }
            }
        }
    }
}
