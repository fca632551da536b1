/*
 * Plays the selected EPG channel in a small preview player, binding a media3 PlayerView to a
 * VideoPlayer and showing a loading spinner or an error message from the player's state. The view
 * model subscribes to the player state in several independent streams: one loads the media item,
 * one retries after an error, one resets the retry count once playback starts, and others drive
 * the spinner and error visibility. All subscriptions are added to the view model, so disposing it
 * stops them and clears the player.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.media3.ui.PlayerView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.playback.VideoViewDataFactory
import co.cytero.core.data.playback.mediaItem.DaiMediaItemFactory
import co.cytero.core.data.playback.mediaItem.UrlMediaItemFactory
import co.cytero.core.data.video.ContentSource
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterEqualTo
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import tv.powr.videoplayer.VideoPlayer

object EpgPlayer {

    /**
     * Counts the initial load as well as the retries, so with 2 there is the first load plus one
     * retry before the error is shown.
     */
    private const val MAX_LOAD_PLAYBACK_ATTEMPTS = 2

    interface View {

        fun setPlayer(player: VideoPlayer)

        fun setPlayerProgressVisibility(isVisible: Boolean)

        fun setPlayerErrorVisibility(isVisible: Boolean)

        fun setPlayerVisibility(isVisible: Boolean)

        fun setErrorText(@StringRes text: Int)

        fun destroy()

        class Impl(view: android.view.View) : View {

            private val playerView: PlayerView = view.find(R.id.player)
            private val playerLoadingProgress: android.view.View = view.find(R.id.player_loading_progress)
            private val playerError: TextView = view.find(R.id.player_error)

            init {
                setPlayerVisibility(true)
                // Blocking descendant focus and making the player unfocusable keeps D-pad focus
                // away from the player's own controls.
                playerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                playerView.isFocusable = false
            }

            override fun setPlayer(player: VideoPlayer) {
                player.bindPlayerView(playerView)
            }

            override fun setPlayerProgressVisibility(isVisible: Boolean) {
                playerLoadingProgress.setVisibilityWithFade(isVisible)
            }

            override fun setPlayerErrorVisibility(isVisible: Boolean) {
                playerError.setVisibilityWithFade(isVisible)
            }

            override fun setPlayerVisibility(isVisible: Boolean) {
                playerView.setVisibilityWithFade(isVisible)
            }

            override fun setErrorText(@StringRes text: Int) {
                playerError.setText(text)
            }

            override fun destroy() {
                // Detaches the player from the view so the view no longer renders it.
                playerView.player = null
            }

        }

    }

    interface ViewModel : Disposable {

        class Impl(
            view: View,
            schedulers: SchedulersSet,
            channel: EpgViewData.Channel,
            contentSource: ContentSource,
            videoPlayer: VideoPlayer,
            urlMediaItemFactory: UrlMediaItemFactory,
            daiMediaItemFactory: DaiMediaItemFactory,
            videoViewDataFactory: VideoViewDataFactory,
        ) : BaseViewModel(), EpgPlayer.ViewModel {

            /**
             * Each emission triggers one more load of the same channel; the load stream starts
             * with one value of its own for the first load.
             */
            private val retrySignal = PublishSubject.create<Unit>()
            /**
             * Raised before each load and reset to 0 on Playing, so it counts consecutive failed
             * loads.
             */
            private var attemptCount = 0

            init {
                view.setErrorText(R.string.epg_playback_failed)
                view.setPlayer(videoPlayer)

                val playerError = videoPlayer.state.filter { state -> state is VideoPlayer.State.Error }

                plusAssign(
                    Observables.doOnDispose {
                        // Runs when the view model is disposed, releasing the player's media and
                        // unbinding it from the view.
                        videoPlayer.clear()
                        view.destroy()
                    },
                )

                // A new buffering phase means a load is in progress, so any error shown from
                // before is hidden.
                plusAssign(
                    videoPlayer.state
                        .filterEqualTo(VideoPlayer.State.Buffering)
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { view.setPlayerErrorVisibility(false) },
                )

                // distinctUntilChanged avoids repeating the fade when several states in a row map
                // to the same visibility.
                plusAssign(
                    videoPlayer.state
                        .map { state -> state == VideoPlayer.State.Buffering }
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { isBuffering -> view.setPlayerProgressVisibility(isBuffering) },
                )

                // Out of retries: show the error to the user
                plusAssign(
                    playerError
                        .filter { attemptCount >= MAX_LOAD_PLAYBACK_ATTEMPTS }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { view.setPlayerErrorVisibility(true) },
                )

                // Reaching Playing resets the count, so a later failure gets a full set of
                // attempts again.
                plusAssign(
                    videoPlayer.state
                        .filterEqualTo(VideoPlayer.State.Playing)
                        .subscribeNoErrors { attemptCount = 0 },
                )

                // Example: the first load sets the count to 1; an error passes 1 < 2, so one retry
                // runs and sets the count to 2; a second error fails this filter and the error
                // text is shown instead.
                plusAssign(
                    playerError
                        .filter { attemptCount < MAX_LOAD_PLAYBACK_ATTEMPTS }
                        .subscribeNoErrors { retrySignal.onNext(Unit) },
                )

                // Initial load plus one load per retry
                plusAssign(
                    retrySignal.startWith(Unit)
                        .map { channel to contentSource }
                        .doOnNext { attemptCount += 1 }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { (channel, contentSource) ->
                            val videoInfo = videoViewDataFactory.create(channel)
                            // The when covers the two ContentSource types, so each retry rebuilds
                            // the media item for the channel from the start.
                            val mediaItem = when (contentSource) {
                                is ContentSource.Dai -> daiMediaItemFactory.create(videoInfo, contentSource)
                                is ContentSource.Url -> urlMediaItemFactory.create(videoInfo, contentSource, null)
                            }
                            videoPlayer.setMediaItem(mediaItem, 0L)
                            videoPlayer.play()
                        },
                )

            }

        }

    }

}
