/*
 * Wires the rewind and forward buttons of the player controls to fixed-step seeks. The view model
 * first sets each button's accessibility description from a string resource that takes the step in
 * seconds. It then merges the two click streams into signed offsets, adds each offset to the
 * latest content progress, clamps the result and seeks the player to it. Disposing the view model
 * runs the view's destroy, which hides both buttons shown when the view was built.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import co.cytero.core.data.platform.StringResources
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import tv.powr.videoplayer.VideoPlayer

object PlayerControlsRewindForward {
    /**
     * These two constants describe the same step. The seconds value only feeds the button
     * descriptions and the millis value drives the actual seek, so changing one needs the other
     * changed to match.
     */
    private const val SEEK_BY_MILLIS = 15000L
    private const val SEEK_BY_SECONDS = 15

    interface View {
        fun setForwardButtonDescription(description: String)
        fun setRewindButtonDescription(description: String)

        val onForwardClicked: Observable<Unit>
        val onRewindClicked: Observable<Unit>
        fun destroy()

        class Impl(view: android.view.View) : View {

            private val rewindButton: android.view.View = view find R.id.playback_control_rew
            private val forwardButton: android.view.View = view find R.id.playback_control_ffwd
            override val onForwardClicked: Observable<Unit> = forwardButton
                .clicks()
            override val onRewindClicked: Observable<Unit> = rewindButton
                .clicks()

            init {
                rewindButton.show()
                forwardButton.show()
            }

            override fun setForwardButtonDescription(description: String) {
                forwardButton.contentDescription = description
            }

            override fun setRewindButtonDescription(description: String) {
                rewindButton.contentDescription = description
            }

            override fun destroy() {
                rewindButton.hide()
                forwardButton.hide()
            }
        }
    }

    interface ViewModel : Disposable {
        class Impl(
            view: View,
            stringResources: StringResources,
            videoPlayer: VideoPlayer
        ) : BaseViewModel(), ViewModel {

            init {
                view.setForwardButtonDescription(
                    stringResources.getString(R.string.hint_forward, SEEK_BY_SECONDS)
                )
                view.setRewindButtonDescription(
                    stringResources.getString(R.string.hint_rewind, SEEK_BY_SECONDS)
                )

                this +=
                        Observables.doOnDispose { view.destroy() }
                // Seek target clamped to [0, duration]
                val castControl = Observable
                    .merge(
                        view.onRewindClicked.map { -SEEK_BY_MILLIS },
                        view.onForwardClicked.map { SEEK_BY_MILLIS }
                    )
                    .withLatestFrom(videoPlayer.contentProgress) { toSeek, progress ->
                        var seekTo = progress.progress + toSeek
                        // For example, progress 5000 with rewind gives -10000, which is clamped to
                        // 0. Progress 50000 of duration 60000 with forward gives 65000, which is
                        // clamped to 60000. withLatestFrom drops any click that arrives before
                        // contentProgress has emitted a value.
                        if (seekTo < 0) {
                            seekTo = 0
                        } else if (seekTo > progress.duration) {
                            seekTo = progress.duration
                        }
                        seekTo
                    }
                // Each clamped target goes straight to the player. The subscription is added to
                // the view model along with the destroy hook.
                this +=
                        castControl.subscribeNoErrors { videoPlayer.seekTo(it) }
            }
        }
    }
}
