/*
 * Drives the play/pause button and the buffering indicator from the video player's state stream.
 * The buffering indicator always follows whether the state is Buffering. When showOnlyBuffering is
 * false, the button is visible only in Paused or Playing. Its icon and description follow the
 * paused flag, and each click becomes play() or pause() based on the last playable state. When
 * showOnlyBuffering is true, the button is hidden once and its clicks are never subscribed.
 * Disposing the view model hides both views.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.graphics.drawable.AnimatedVectorDrawable
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.StringResources
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import tv.powr.videoplayer.VideoPlayer

object PlayerControlsPlayPause {
    interface ViewModel : Disposable {
        class Impl(
            view: View,
            schedulers: SchedulersSet,
            stringResources: StringResources,
            showOnlyBuffering: Boolean,
            videoPlayer: VideoPlayer
        ) : BaseViewModel(), ViewModel {
            /**
             * Each pipeline below subscribes to this stream separately.
             */
            private val state = videoPlayer.state

            init {
                plusAssign(Observables.doOnDispose { view.destroy() })
                // distinctUntilChanged turns a run of Buffering states into one show call, and the
                // first non-buffering state into one hide call.
                plusAssign(state
                    .map { it == VideoPlayer.State.Buffering }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { view.setBufferingVisibility(it) }
                )
                // Every subscription in this branch is skipped when only buffering is shown, so
                // clicks never reach the player.
                if (!showOnlyBuffering) {
                    plusAssign(state
                        .map { it == VideoPlayer.State.Paused || it == VideoPlayer.State.Playing }
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { view.setPlayPauseButtonVisibility(it) }
                    )
                    // States in which the play/pause button can be toggled
                    val playable = state
                        .filterTrue { it == VideoPlayer.State.Paused || it == VideoPlayer.State.Playing }
                        .replay(1)
                        .refCount()
                    // playable is replayed with size one and reference-counted. The click pipeline
                    // therefore still gets the latest Paused or Playing state even if it arrived
                    // before a click, while this subscription keeps the source connected.
                    plusAssign(playable
                        .map { it == VideoPlayer.State.Paused }
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { paused ->
                            view.updatePlayPauseButton(paused)
                            // The description names what a click will do: a paused player gets the
                            // play string, a playing one the pause string.
                            view.setPlayPauseButtonDescription(
                                stringResources.getString(if (paused) R.string.play else R.string.pause)
                            )
                        }
                    )
                    // Each click uses the paused flag from the last playable state. A click during
                    // Buffering acts on the Paused or Playing state seen before it. For example,
                    // last seen Paused means play() is called.
                    plusAssign(view.onPlayPauseClicked
                        .mapToLatestFrom(playable.map { it == VideoPlayer.State.Paused })
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { paused ->
                            if (paused) videoPlayer.play() else videoPlayer.pause()
                        }
                    )
                } else {
                    // Hidden directly because no state subscription will ever set its visibility
                    // in this mode.
                    view.setPlayPauseButtonVisibility(false)
                }
            }
        }
    }

    interface View {
        val onPlayPauseClicked: Observable<Unit>
        fun setPlayPauseButtonDescription(description: String)
        fun updatePlayPauseButton(paused: Boolean)
        fun setBufferingVisibility(visible: Boolean)
        fun setPlayPauseButtonVisibility(visible: Boolean)
        fun destroy()

        /**
         * The buffering view is passed in separately because it is not looked up inside the given
         * view.
         */
        class Impl(view: android.view.View, private val bufferingView: android.view.View) : View {
            private val playPauseButton: ImageButton = view.find(R.id.play_pause_control)
            // Both drawables are loaded once. The pause icon is shown while playing and the play
            // icon while paused.
            private val togglePlaying = ContextCompat.getDrawable(view.context, R.drawable.ic_toggle_pause)
            private val togglePaused = ContextCompat.getDrawable(view.context, R.drawable.ic_toggle_play)
            override val onPlayPauseClicked: Observable<Unit> = playPauseButton.clicks()
            override fun setPlayPauseButtonVisibility(visible: Boolean) {
                playPauseButton.setVisibilityWithFade(visible)
            }

            override fun updatePlayPauseButton(paused: Boolean) {
                // The as? cast yields null for a non-animated drawable, so start() is skipped; an
                // animated vector replays each time the icon changes.
                val drawable = if (paused) { togglePaused } else { togglePlaying }
                playPauseButton.setImageDrawable(drawable)
                (drawable as? AnimatedVectorDrawable)?.start()
            }

            override fun setPlayPauseButtonDescription(description: String) {
                playPauseButton.contentDescription = description
            }

            override fun setBufferingVisibility(visible: Boolean) {
                bufferingView.setVisibilityWithFade(visible)
            }

            // Hides the views rather than removing them, so the layout keeps them for the next set
            // of controls.
            override fun destroy() {
                playPauseButton.hide()
                bufferingView.hide()
            }
        }
    }
}
