/*
 * Builds and coordinates the widgets drawn over a video player. The view model creates the
 * playback widget once. It then rebuilds the title, chat, moments or description widget whenever
 * screen orientation, the moments flag or the player error changes. Each of these swapped widgets
 * is held in a child disposable that is cleared before every rebuild. The view supplies the
 * container each widget draws into and reports touch-mode changes, which reach widgets through a
 * shared subject. It also shows an overlay that covers the widgets until playback is under way and
 * no ad is active.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.view.ViewGroup

import androidx.core.view.updatePadding

import co.cytero.core.data.chat.ChatConfigProvider
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.moments.MomentsConfigProvider
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.core.util.ScreenConfiguration
import co.cytero.extenstions.doOnApplyWindowInsets
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.isVisible
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.ui.viewmodel.playback.livechat.LiveChats
import co.cytero.videoapp.ui.viewmodel.playback.moments.Moments
import co.cytero.videoapp.ui.viewmodel.playback.viewData.PlayerErrorViewData.Companion.toErrorViewData
import co.cytero.videoapp.ui.viewmodel.playback.widgets.DescriptionWidget
import co.cytero.videoapp.ui.viewmodel.playback.widgets.PlaybackViewModelFactory
import co.cytero.videoapp.ui.viewmodel.playback.widgets.PlaybackWidget
import co.cytero.videoapp.ui.viewmodel.playback.widgets.TitleWidget

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import tv.powr.core.ui.adapters.AccessibleFrameLayout
import tv.powr.koptional.Some
import tv.powr.videoplayer.VideoPlayer

object Widgets {

    interface ViewModel : Disposable {

        class Impl(
            playingVideoEntity: PlayingVideoEntity,
            view: View,
            activityHolder: ActivityHolder,
            factory: PlaybackViewModelFactory,
            chatConfigProvider: ChatConfigProvider,
            momentsConfigProvider: MomentsConfigProvider,
            adsController: AdsController,
            videoPlayer: VideoPlayer,
            openLogin: (EmailAuthParameters) -> Unit,
            openInfo: (InfoActivity.Parameters) -> Unit
        ) : BaseViewModel(), ViewModel {

            /**
             * Holds only the swapped widgets, so clearing it disposes the old title, chat, moments
             * or description widget without touching the playback widget, which is added to the
             * parent.
             */
            private val widgets: Disposables = newChildDisposable()

            /**
             * A BehaviorSubject, so a widget that subscribes after a touch-mode change still gets
             * the last value at once.
             */
            private val touchModeState = BehaviorSubject.create<Boolean>()

            init {
                // Ties the view's teardown to this model's disposal, so the overlay is hidden when
                // the model is disposed.
                plusAssign(Observables.doOnDispose { view.destroy() })

                plusAssign(
                    factory.createPlaybackWidget(
                        view.createPlaybackWidget(),
                        playingVideoEntity,
                        touchModeState,
                        openLogin,
                        openInfo
                    )
                )

                // combineLatest builds nothing until all three sources have emitted once.
                // distinctUntilChanged on the orientation stops configuration changes that keep
                // the same orientation from rebuilding the widgets.
                plusAssign(
                    Observables.combineLatest(
                        activityHolder.onConfigurationChange
                            .map { it.orientation }
                            .distinctUntilChanged(),
                        momentsConfigProvider.isMomentsEnabled().toObservable(),
                        videoPlayer.state.toErrorViewData().distinctUntilChanged()
                    )
                        .subscribeNoErrors { (orientation, isMomentsEnabled, error) ->
                            widgets.clear()
                            // In landscape the widgets are cleared and nothing is added, so only
                            // the playback widget stays.
                            if (orientation != ScreenConfiguration.Orientation.Landscape) {
                                widgets += factory.createTitleWidget(
                                    view.createTitleWidget(), playingVideoEntity.video
                                )
                                // When the player reports an error, the title stays but no chat,
                                // moments or description widget is added below it.
                                if (error is Some<*>) return@subscribeNoErrors
                                // Example: a live event with chat disabled fails the first branch
                                // and the second, so it falls to the description widget; a
                                // non-live video with moments enabled gets the moments widget.
                                widgets += when {
                                    playingVideoEntity is PlayingVideoEntity.LiveEvent && chatConfigProvider.isChatEnabled() -> {
                                        factory.createLiveChats(view.createLiveChats(), openLogin)
                                    }
                                    playingVideoEntity !is PlayingVideoEntity.LiveEvent -> {
                                        if (isMomentsEnabled) factory.createMomentsWidget(
                                            view.createMoments(), playingVideoEntity,
                                            touchModeState, videoPlayer, openLogin
                                        ) else factory.createDescriptionWidget(
                                            view.createDescriptionWidget(), playingVideoEntity.video
                                        )
                                    }
                                    else -> factory.createDescriptionWidget(
                                        view.createDescriptionWidget(), playingVideoEntity.video
                                    )
                                }
                            }
                        }
                )

                // Widgets are enabled only when the player is Playing, Paused or Ended and the ad
                // state is Idle. Example: Playing while an ad is active gives true && false =
                // false, so the overlay stays visible.
                plusAssign(
                    Observables.combineLatest(
                        videoPlayer.state
                            .map { state ->
                                state is VideoPlayer.State.Playing ||
                                    state is VideoPlayer.State.Paused ||
                                    state is VideoPlayer.State.Ended
                            },
                        adsController.state
                            .map { state -> state == AdsController.AdState.Idle }
                    ) { videoPlaying, adOver -> videoPlaying && adOver }
                        .subscribeNoErrors { view.setWidgetsEnabled(it) }
                )

                // Forwards the view's touch-mode stream into the shared subject; because that
                // stream starts with the current mode, the subject gets a value as soon as this
                // subscribes.
                plusAssign(view.touchModeChanges.subscribeNoErrors(touchModeState::onNext))
            }

        }

    }

    interface View {

        fun createPlaybackWidget(): PlaybackWidget.View

        fun createDescriptionWidget(): DescriptionWidget.View
        fun createTitleWidget(): TitleWidget.View
        fun createLiveChats(): LiveChats.View
        fun createMoments(): Moments.View

        fun setWidgetsEnabled(enabled: Boolean)
        fun destroy()

        val touchModeChanges: Observable<Boolean>

        /**
         * Finds every container once in the root layout; each create method hands a widget the
         * part of the layout it draws into.
         */
        class Impl(private val container: AccessibleFrameLayout) : View {

            private val scrollableWidgetsContainer = container
                .find<ViewGroup>(R.id.widgets_container_scroll_view)

            private val momentsContainer = container.find<ViewGroup>(R.id.moments_container)

            private val widgetsOverlay = container.findViewById<android.view.View>(R.id.widgets_overlay)

            override val touchModeChanges: Observable<Boolean>

            init {
                // Each subscriber registers its own listener, and disposing that subscription
                // removes the listener. startWith emits the container's current touch mode first,
                // so a subscriber never waits for a change.
                touchModeChanges = Observable.create<Boolean> { emitter ->
                    val listener = AccessibleFrameLayout.OnTouchModeChangedListener {
                        // Skips emissions that arrive after the subscriber has disposed.
                        if (!emitter.isDisposed) {
                            emitter.onNext(it)
                        }
                    }
                    container.addOnTouchModeChangedListener(listener)
                    emitter.setCancellable { container.removeOnTouchModeChangedListener(listener) }
                }.startWith(container.isInTouchMode)

                // Fades the widget layer in when the view is created.
                container.setVisibilityWithFade(true)

                // Adds the bottom system-window inset to the bottom padding the callback supplies,
                // so the last scrolled widget is not drawn under the system bar.
                scrollableWidgetsContainer.doOnApplyWindowInsets { view, insets, padding ->
                    view.updatePadding(bottom = padding.bottom + insets.systemWindowInsetBottom)
                }
            }

            override fun createPlaybackWidget(): PlaybackWidget.View = PlaybackWidget.View.Impl(container)

            override fun createDescriptionWidget(): DescriptionWidget.View =
                DescriptionWidget.View.Impl(scrollableWidgetsContainer)

            override fun createTitleWidget(): TitleWidget.View = TitleWidget.View.Impl(container)

            override fun createLiveChats(): LiveChats.View =
                LiveChats.View.Impl(container.find<ViewGroup>(R.id.live_chat_container))

            // Called on each rebuild while moments are enabled, so it first removes any earlier
            // moments layout before inflating a new one, keeping at most one in the container.
            override fun createMoments(): Moments.View {
                momentsContainer.removeAllViews()
                val view = momentsContainer.inflate(R.layout.view_playback_widget_moments)
                momentsContainer.addView(view)
                return Moments.View.Impl(view as ViewGroup)
            }

            override fun destroy() {
                // Hides the overlay on teardown.
                widgetsOverlay.isVisible = false
            }

            override fun setWidgetsEnabled(enabled: Boolean) {
                // The overlay covers the widgets, so it is shown when they are disabled and hidden
                // when they are enabled.
                widgetsOverlay.isVisible = enabled.not()
            }

        }

    }

}
