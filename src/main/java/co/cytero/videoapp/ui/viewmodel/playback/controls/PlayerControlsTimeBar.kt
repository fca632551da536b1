/*
 * Connects a scrubbable time bar to a video player. The view turns the bar's scrub callbacks into
 * a shared stream of Start, Move and Stop events. The view model merges those events with the
 * player's content progress into position and duration streams, so the shown position follows the
 * finger while dragging and follows the player again after a Stop. A Stop that was not canceled
 * seeks the player. Disposing the view model hides the bar at once.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.ui.view.CyteroTimeBar
import com.google.android.exoplayer2.ui.TimeBar
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import tv.powr.videoplayer.VideoPlayer

object PlayerControlsTimeBar {

    interface View {
        val onTimeBarScrubChanges: Observable<ScrubChanges>

        fun setProgressCurrent(position: Long)

        fun setVisible(visible: Boolean)

        fun destroy()

        fun setProgressDuration(duration: Long)

        sealed class ScrubChanges {
            abstract val position: Long

            data class Start(override val position: Long) : ScrubChanges()

            data class Stop(override val position: Long, val canceled: Boolean = false) : ScrubChanges()

            data class Move(override val position: Long) : ScrubChanges()
        }

        class Impl(private val progressView: CyteroTimeBar) : View {
            /**
             * The listener is attached only while there is a subscriber. share() lets every
             * subscriber use one listener, and when the last one unsubscribes, setCancellable
             * removes it from the bar.
             */
            override val onTimeBarScrubChanges: Observable<ScrubChanges> =
                Observable.create<ScrubChanges> { emitter ->
                    val listener = object : TimeBar.OnScrubListener {
                        override fun onScrubStart(timeBar: TimeBar, position: Long) =
                            emitter.onNext(ScrubChanges.Start(position))

                        override fun onScrubMove(timeBar: TimeBar, position: Long) =
                            emitter.onNext(ScrubChanges.Move(position))

                        // A cancelled scrub still emits Stop, marked as canceled, so no seek
                        // follows it.
                        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) =
                            emitter.onNext(ScrubChanges.Stop(position, canceled))
                    }
                    progressView.addListener(listener)
                    emitter.setCancellable { progressView.removeListener(listener) }
                }.share()

            override fun setProgressCurrent(position: Long) =
                progressView.setPosition(position)

            override fun setVisible(visible: Boolean) = setVisibility(visible, true)

            private fun setVisibility(visible: Boolean, smooth: Boolean) {
                if (smooth) ViewUtils.setVisibilityWithFade(progressView, visible)
                else ViewUtils.setVisible(progressView, visible)
            }

            /**
             * Hides the bar immediately, unlike setVisible, which always fades.
             */
            override fun destroy() = setVisibility(false, false)

            override fun setProgressDuration(duration: Long) =
                progressView.setDuration(duration)
        }
    }


    interface ViewModel : Disposable, AddDisposable {
        val position: Observable<Long>
        val duration: Observable<Long>
        val inTouch: Observable<Boolean>

        class Impl(
            view: View,
            schedulersSet: SchedulersSet,
            visibility: Observable<Boolean>,
            videoPlayer: VideoPlayer
        ): BaseViewModel(), ViewModel {

            // Emits true for Start and Move and false for any Stop, including a canceled one; it
            // emits nothing before the first scrub event.
            override val inTouch: Observable<Boolean> = view.onTimeBarScrubChanges.map { it !is View.ScrubChanges.Stop }

            // Starts as if a Stop at 0 had arrived, so the stream first emits 0 and then follows
            // player progress.
            override val position: Observable<Long> =
                view.onTimeBarScrubChanges
                    .startWith(View.ScrubChanges.Stop(0L))
                    .switchMap {
                        // switchMap drops the player stream on each Start or Move. For example,
                        // dragging to 5000 emits 5000, and Stop(5200) emits 5200 before player
                        // progress resumes. replay(1) with refCount hands the latest value to late
                        // subscribers.
                        when (it) {
                            is View.ScrubChanges.Stop -> videoPlayer
                                .contentProgress
                                .map { progress -> progress.progress }
                                .startWith(it.position)
                            else -> Observable.just(it.position)
                        }
                    }
                    .distinctUntilChanged()
                    .replay(1)
                    .refCount()

            // Reports 0 until the player sends progress, and drops repeats of the same duration.
            override val duration: Observable<Long> =
                videoPlayer.contentProgress.map { progress -> progress.duration }
                    .startWith(0L)
                    .distinctUntilChanged()
                    .replay(1)
                    .refCount()

            init {
                plusAssign(Observables.doOnDispose { view.destroy() })
                // This runs on the thread that emits the scrub event, with no observeOn. Because
                // the events are data classes, distinctUntilChanged drops an event equal to the
                // one before it, such as two Move(3000) in a row.
                plusAssign(view.onTimeBarScrubChanges.distinctUntilChanged() subscribeNoErrors { change ->
                    view.setProgressCurrent(change.position)
                    // Seek once the user releases the time bar
                    if (change is View.ScrubChanges.Stop && !change.canceled) videoPlayer.seekTo(change.position)
                })
                plusAssign(duration.observeOn(schedulersSet.main) subscribeNoErrors { view.setProgressDuration(it) })
                // Both this subscription and the scrub subscription above set the current
                // position, so while dragging the bar gets the same value from each.
                plusAssign(position.observeOn(schedulersSet.main) subscribeNoErrors { view.setProgressCurrent(it) })
                // Repeated equal values are dropped, so setVisible and its fade only run when
                // visibility actually changes.
                plusAssign(visibility
                    .distinctUntilChanged()
                    .observeOn(schedulersSet.main) subscribeNoErrors { view.setVisible(it) })
            }
        }
    }
}
