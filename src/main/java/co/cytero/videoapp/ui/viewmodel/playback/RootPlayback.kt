/*
 * Runs the root video playback screen. A passive View builds child views from one layout and opens
 * the other activities. The ViewModel reacts to PlaybackManager states by swapping in a loading,
 * widgets or error child view model, playing media or opening prompts. It also routes activity
 * results back to the manager, pauses a local player before leaving for login or info and resumes
 * it afterwards. It handles background moves, keep-screen-on, system UI on rotation and screen
 * analytics. The manager is started only on the first creation, detected through a marker kept in
 * saved instance state.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.Lifecycle
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.data.PlaybackActivityLifecycleHolder
import co.cytero.core.data.playback.data.VideoViewData
import co.cytero.core.data.playback.mediaItem.DaiMediaItemFactory
import co.cytero.core.data.playback.mediaItem.UrlMediaItemFactory
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.core.data.video.ContentSource
import co.cytero.core.ui.ProcessLifecycleHolder
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.core.util.ScreenConfiguration
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthActivity
import co.cytero.videoapp.emailAuth.EmailAuthParameters
import co.cytero.videoapp.paywall.presentation.ui.activity.PayWallActivity
import co.cytero.videoapp.repositories.progress.VideoHistoryProgressService
import co.cytero.videoapp.ui.viewmodel.playback.adsFree.AdsFreePrompt
import co.cytero.videoapp.ui.viewmodel.playback.manager.PlaybackManager
import co.cytero.videoapp.ui.viewmodel.playback.screen.PlaybackScreenAnalyticsProvider
import co.cytero.videoapp.ui.viewmodel.playback.widgets.PlaybackViewModelFactory
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.core.ui.adapters.AccessibleFrameLayout
import tv.powr.koptional.rxjava2.filterSome
import tv.powr.subscription.ui.SubscriptionsActivity
import tv.powr.videoplayer.SwitchVideoPlayer
import tv.powr.videoplayer.VideoPlayer

object RootPlayback {

    /**
     * Each method either builds a child view over the playback layout or opens another activity,
     * so the view model never touches Android classes directly.
     */
    interface View {
        fun createLoading(): LoadingVideo.View

        fun createError(): ErrorLoadingVideo.View

        fun createWidgets(): Widgets.View

        fun createAdsFreePrompt(): AdsFreePrompt.View

        /**
         * With the default request code the result lands in the retry-or-finish branch of the view
         * model's activity-result handler.
         */
        fun showBundlesScreens(
            args: BundleArgs,
            requestCode: Int = REQUEST_CODE_BUNDLE,
            skipLogin: Boolean = false
        )

        fun showFunnelScreen()

        fun showLoginScreen(params: EmailAuthParameters)

        fun showInfoScreen(parameters: InfoActivity.Parameters)

        fun setKeepScreenOn(isKeepOn: Boolean)

        /**
         * Every launcher casts parent.context to Activity, so the layout must be inflated with an
         * Activity context or these calls throw ClassCastException.
         */
        class Impl(private val parent: AccessibleFrameLayout) : View {

            init {
                ViewUtils.doOnApplyWindowInsets(parent) { _, insets, _ ->
                    insets // do nothing
                }
            }

            override fun createLoading(): LoadingVideo.View {
                // Only the loading view is bound to a child (the progress view); error and widget
                // views take the whole parent.
                return LoadingVideo.View.Impl(ViewUtils.find(parent, R.id.progress))
            }

            override fun createWidgets(): Widgets.View {
                return Widgets.View.Impl(parent)
            }

            override fun createError(): ErrorLoadingVideo.View {
                return ErrorLoadingVideo.View.Impl(parent)
            }

            override fun createAdsFreePrompt(): AdsFreePrompt.View {
                return AdsFreePrompt.View.Impl(parent.context as Activity)
            }

            override fun showBundlesScreens(
                args: BundleArgs,
                requestCode: Int,
                skipLogin: Boolean
            ) {
                SubscriptionsActivity.show(
                    parent.context as Activity,
                    args,
                    requestCode, skipLogin
                )
            }

            override fun showFunnelScreen() {
                // The funnel result comes back with REQUEST_CODE_FUNNEL and is handled like login
                // and bundle results: success retries the video, cancel finishes the screen.
                PayWallActivity.show(parent.context as Activity, REQUEST_CODE_FUNNEL, FROM_ARG)
            }

            override fun showLoginScreen(params: EmailAuthParameters) {
                EmailAuthActivity.start(parent.context as Activity, params)
            }

            override fun showInfoScreen(parameters: InfoActivity.Parameters) {
                InfoActivity.start(parent.context as Activity, parameters)
            }

            override fun setKeepScreenOn(isKeepOn: Boolean) {
                // Android keeps the display awake only while this view is visible, so the flag has
                // no effect once the screen is hidden.
                parent.keepScreenOn = isKeepOn
            }
        }
    }

    /**
     * Every subscription made in Impl is added to this disposable, so disposing the view model
     * tears them all down and releases the player.
     */
    interface ViewModel : Disposable, AddDisposable {
        class Impl(
            private val view: View,
            private val screenAnalytics: ScreenAnalytics,
            args: PlaybackArgs?,
            private val activityHolder: ActivityHolder,
            private val factory: PlaybackViewModelFactory,
            private val schedulers: SchedulersSet,
            private val historyService: VideoHistoryProgressService,
            private val videoPlayer: SwitchVideoPlayer,
            activityLifecycleHolder: PlaybackActivityLifecycleHolder,
            processLifecycle: ProcessLifecycleHolder,
            private val urlMediaItemFactory: UrlMediaItemFactory,
            private val daiMediaItemFactory: DaiMediaItemFactory,
            internal val playbackManager: PlaybackManager,
            private val playbackScreenAnalyticsProvider: PlaybackScreenAnalyticsProvider
        ) : BaseViewModel(), ViewModel {

            /**
             * Slot for the child view model of the current state; loading, widgets and error all
             * go through its set, unlike the ads-free prompt, which is added to this view model
             * directly.
             */
            private val currentViewModel = newChildSwapDisposable()

            /**
             * Child view models push requests into these subjects as callbacks, so every login or
             * info request passes through the pause logic below before the screen opens.
             */
            private val openLogin = PublishSubject.create<EmailAuthParameters>()
            private val openInfo = PublishSubject.create<InfoActivity.Parameters>()
            /**
             * Fired before leaving for login or info; its handler decides whether a pause is
             * actually needed.
             */
            private val pausePlayer = PublishSubject.create<Unit>()

            /**
             * True only between a pause issued by pausePlayer and the next ON_RESUME, so playback
             * restarts on return only when this code paused it and not when the user did.
             */
            private val programmaticallyPaused = BehaviorSubject.createDefault(false)

            init {
                // Paired with notifyStop in the dispose hook below.
                historyService.notifyStart()

                // A non-null state means the activity was recreated after its first start, so the
                // manager keeps its running session and is not started again with args.
                val restoredState = activityHolder.loadInstanceState<ScreenOpenedState>(KEY_ROOT_SCREEN_STATE)

                if (restoredState == null) {
                    if (args != null) {
                        playbackManager.start(args)
                    }

                    // The marker is saved even when args is null, so a later recreation still
                    // skips this block.
                    activityHolder.saveInstanceState(KEY_ROOT_SCREEN_STATE, ScreenOpenedState())
                }

                // Runs when this view model is disposed: stops history tracking and frees the
                // player.
                this += Observables.doOnDispose {
                    historyService.notifyStop()
                    videoPlayer.release()
                }

                // distinctUntilChanged stops a repeated state from rebuilding child view models or
                // reloading media; observeOn(main) is needed because every branch touches views or
                // the player.
                this += playbackManager.state
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        // Idle leaves nothing to show, so the player is cleared and released
                        // before the activity closes.
                        if (it == PlaybackManager.State.Idle) {
                            videoPlayer.clear()
                            videoPlayer.release()

                            activityHolder.finish()
                        } else if (it == PlaybackManager.State.Loading) {
                            currentViewModel.set { showVideoLoading() }
                        } else if (it == PlaybackManager.State.AccessTypePopup) {
                            val parameters = EmailAuthParameters(
                                true,
                                true,
                                from = FROM_ARG,
                                requestCode = REQUEST_CODE_PLAYBACK_MANAGER_LOGIN
                            )
                            // Request code 4 makes the result call accessTypePopupResult on
                            // success, or finish the screen on cancel.
                            openLogin.onNext(parameters)
                        } else if (it == PlaybackManager.State.AdsFreeAccessPrompt) {
                            // Continue maps to true and any other result to false. The prompt is
                            // added to this view model rather than currentViewModel, so it stays
                            // alive until this view model is disposed.
                            val adsFree = factory.createAdsFreePrompt(view.createAdsFreePrompt())
                            adsFree += adsFree.result.subscribeNoErrors {
                                val isContinue = it == AdsFreePrompt.ViewModel.Result.Continue
                                playbackManager.adsFreePromptResult(isContinue)
                            }
                            this += adsFree
                        } else if (it is PlaybackManager.State.AdsFreeAccessSubscriptionPage) {
                            // Any result for this request code, success or cancel, calls
                            // adsFreeSubscriptionScreenResult.
                            view.showBundlesScreens(
                                args = it.bundles,
                                requestCode = REQUEST_CODE_PLAYBACK_MANAGER_BUNDLE,
                                skipLogin = it.skipLogin
                            )
                        } else if (it is PlaybackManager.State.Playback) {
                            // Widgets are shown first, then the media item starts from the state's
                            // timestamp.
                            currentViewModel.set { showPlaybackWidgets(it.videoViewData.playingVideoEntity) }

                            playMediaItem(it.videoViewData)
                        } else if (it is PlaybackManager.State.Error) {
                            currentViewModel.set { showError(it.error) }
                        }
                    }

                // Routes results by request code: 4 gives accessTypePopupResult on success or
                // finish on cancel; 5 always gives adsFreeSubscriptionScreenResult; 1, 2 and 3
                // give retryCurrentVideo on success or finish on cancel; other codes are ignored.
                // Example: cancelling login opened from the error screen (code 3) closes the
                // activity.
                this += activityHolder.activityResult.subscribeNoErrors { activityResult ->
                    if (activityResult.requestCode == REQUEST_CODE_PLAYBACK_MANAGER_LOGIN) {
                        when (activityResult.result) {
                            ActivityHolder.Result.Success -> {
                                playbackManager.accessTypePopupResult()
                            }
                            ActivityHolder.Result.Canceled -> {
                                activityHolder.finish()
                            }
                        }
                    }

                    if (activityResult.requestCode == REQUEST_CODE_PLAYBACK_MANAGER_BUNDLE) {
                        playbackManager.adsFreeSubscriptionScreenResult()
                    }

                    if (activityResult.requestCode in listOf(
                            REQUEST_CODE_LOGIN,
                            REQUEST_CODE_BUNDLE,
                            REQUEST_CODE_FUNNEL
                        )
                    ) {
                        when (activityResult.result) {
                            ActivityHolder.Result.Success -> {
                                playbackManager.retryCurrentVideo()
                            }
                            ActivityHolder.Result.Canceled -> {
                                activityHolder.finish()
                            }
                        }
                    }
                }

                // While the activity is visible, each present screen value from the provider is
                // tracked. Hiding it switches to never(), so tracking stops until the next visible
                // true; distinctUntilChanged keeps a repeated true from resubscribing.
                this += activityHolder.visibility
                    .distinctUntilChanged()
                    .switchMap { isVisible ->
                        if (isVisible) {
                            playbackScreenAnalyticsProvider.screen.filterSome()
                        } else {
                            Observable.never()
                        }
                    }.subscribeNoErrors(screenAnalytics::trackScreen)

                // withLatestFrom pairs the request with the current player type and drops requests
                // made before playerType has emitted. Only a local player is paused; any other
                // player type keeps playing while login is shown.
                this += openLogin
                    .withLatestFrom(videoPlayer.playerType, ::Pair)
                    .subscribeNoErrors { (params, playerType) ->
                        if (playerType is SwitchVideoPlayer.PlayerType.Local) {
                            pausePlayer.onNext(Unit)
                        }

                        view.showLoginScreen(params)
                    }

                // Same rule as login: a local player is paused before the info screen opens.
                this += openInfo
                    .withLatestFrom(videoPlayer.playerType, ::Pair)
                    .subscribeNoErrors { (params, playerType) ->
                        if (playerType is SwitchVideoPlayer.PlayerType.Local) {
                            pausePlayer.onNext(Unit)
                        }

                        view.showInfoScreen(params)
                    }

                // Visibility true means foreground and a process ON_STOP means background; hiding
                // the activity alone does not emit. Example: Home press gives ON_STOP, so false
                // and moveToBackground; returning gives visible true, so moveFromBackground.
                // Duplicates are dropped.
                this += Observable.merge(
                    activityHolder.visibility.filter { it },
                    processLifecycle.getLifecycle().filter { it == Lifecycle.Event.ON_STOP }
                        .map { false }
                )
                    .distinctUntilChanged()
                    .subscribeNoErrors {
                        if (it) {
                            videoPlayer.moveFromBackground()
                        } else {
                            videoPlayer.moveToBackground()
                        }
                    }

                // Pauses only a player that is not already paused, so a user pause leaves the flag
                // false and resume will not start playback.
                this += pausePlayer
                    .withLatestFrom(videoPlayer.state) { _, state -> state }
                    .subscribeNoErrors {
                        if (it !is VideoPlayer.State.Paused) {
                            programmaticallyPaused.onNext(true)

                            videoPlayer.pause()
                        }
                    }

                // Only ON_RESUME with the flag set restarts playback, and the flag is cleared so a
                // later resume does nothing; other events are ignored.
                this += activityLifecycleHolder.lifecycle
                    .withLatestFrom(programmaticallyPaused, ::Pair)
                    .subscribeNoErrors { (event, isProgrammaticallyPaused) ->
                        if (event == Lifecycle.Event.ON_RESUME) {
                            if (isProgrammaticallyPaused) {
                                videoPlayer.play()
                                programmaticallyPaused.onNext(false)
                            }
                        }
                    }

                this += manageConfigurationChanges()

                this += manageKeepScreenOnState()
            }

            private fun playMediaItem(data: VideoViewData) {
                // The factory is picked by source type; only URL content receives the ads data,
                // DAI content is built from the video and source alone.
                val mediaItem = when (val content = data.source) {
                    is ContentSource.Url -> urlMediaItemFactory.create(
                        data.playingVideoEntity.video,
                        content,
                        data.ads
                    )
                    is ContentSource.Dai -> daiMediaItemFactory.create(
                        data.playingVideoEntity.video,
                        content
                    )
                }

                // A missing timestamp starts the video from 0.
                videoPlayer.setMediaItem(mediaItem, data.timestamp ?: 0)
                videoPlayer.play()
            }

            private fun manageConfigurationChanges(): Disposable {
                // Landscape hides the system UI and any other orientation shows it;
                // distinctUntilChanged keeps configuration changes with the same orientation from
                // toggling it again.
                return activityHolder.onConfigurationChange
                    .map { screenConfiguration -> screenConfiguration.orientation == ScreenConfiguration.Orientation.Landscape }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors {
                        if (it) activityHolder.hideSystemUI() else activityHolder.showSystemUI()
                    }
            }

            private fun manageKeepScreenOnState(): Disposable {
                // The screen stays on while buffering or playing; any other player state lets it
                // sleep.
                return videoPlayer.state
                    .map { it is VideoPlayer.State.Buffering || it is VideoPlayer.State.Playing }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { view.setKeepScreenOn(it) }
            }

            internal fun showVideoLoading(): LoadingVideo.ViewModel {
                return factory.createLoadingVideo(view.createLoading())
            }

            /**
             * Login and info requests from the widgets are passed as openLogin and openInfo
             * callbacks so they get the local-player pause.
             */
            internal fun showPlaybackWidgets(playingVideoEntity: PlayingVideoEntity): Widgets.ViewModel {
                return factory.createWidgets(
                    view.createWidgets(),
                    playingVideoEntity,
                    openLogin::onNext,
                    openInfo::onNext
                )
            }

            internal fun showError(error: PlaybackQueueController.State.Error): ErrorLoadingVideo.ViewModel {
                val viewModel = factory.createError(view.createError(), error)
                videoPlayer.clear();// Show error on top of stopped video

                // These subscriptions are added to the error child itself, so they end when
                // currentViewModel replaces it. Bundle results use code 1: retry on success,
                // finish on cancel.
                viewModel += viewModel.onShowBundlesScreen.subscribeNoErrors {
                    view.showBundlesScreens(it, REQUEST_CODE_BUNDLE)
                }

                viewModel += viewModel.onShowFunnelScreen.subscribeNoErrors {
                    view.showFunnelScreen()
                }

                // Goes through openLogin with REQUEST_CODE_LOGIN (3), so a local player is paused
                // and a successful login retries the current video.
                viewModel += viewModel.onShowLoginScreen.subscribeNoErrors {
                    val parameters = EmailAuthParameters(
                        true,
                        false,
                        from = FROM_ARG,
                        requestCode = REQUEST_CODE_LOGIN
                    )
                    openLogin.onNext(parameters)
                }

                return viewModel
            }
        }
    }

    /**
     * Marker with no data: it writes one int and reads it back, keeping the parcel's write and
     * read in step.
     */
    class ScreenOpenedState : ActivityHolder.SaveInstanceState {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ScreenOpenedState> = Creator()
        }

        class Creator : Parcelable.Creator<ScreenOpenedState> {
            override fun createFromParcel(parcel: Parcel): ScreenOpenedState {
                parcel.readInt()

                return ScreenOpenedState()
            }

            override fun newArray(i: Int): Array<ScreenOpenedState?> {
                return arrayOfNulls(i)
            }
        }
    }

    /**
     * Request codes 1 to 3 share the retry-or-finish handling; 4 and 5 send results back to
     * PlaybackManager.
     */
    private const val KEY_ROOT_SCREEN_STATE = "root_screen_state"
    private const val REQUEST_CODE_BUNDLE = 1
    private const val REQUEST_CODE_FUNNEL = 2
    private const val REQUEST_CODE_LOGIN = 3
    private const val REQUEST_CODE_PLAYBACK_MANAGER_LOGIN = 4
    private const val REQUEST_CODE_PLAYBACK_MANAGER_BUNDLE = 5
    private const val FROM_ARG = "playback"
}
