/*
 * Keeps the screen awake while the guide's player is fullscreen and playing. The view model joins
 * the two boolean sources into one flag, sends it to the view on the main scheduler and clears it
 * when disposed. The view writes the flag to the player view's keepScreenOn.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import androidx.media3.ui.PlayerView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object EpgSleepMode {

    interface ViewModel: Disposable {
        class Impl(view: View,
                   schedulers: SchedulersSet,
                   isFullscreenSource: Observable<Boolean>,
                   isPlaybackActiveSource: Observable<Boolean>)
            : BaseViewModel(), ViewModel
        {

            // combineLatest emits only after both sources have emitted once, and the flag is left
            // as it is until then. For example, fullscreen true with playback false gives false,
            // playback then starting gives true, and distinctUntilChanged drops a repeated true.
            init {
                // Registered on this view model's disposables, so disposing it sets keepScreenOn
                // back to false whatever the last combined value was.
                Observables.doOnDispose(sleepModeDisposeAction(view)).addTo()
                // The screen is kept on only while the player is fullscreen and playing
                Observable.combineLatest(isFullscreenSource, isPlaybackActiveSource) { isFullscreen: Boolean, isPlaybackActive: Boolean ->
                    isFullscreen && isPlaybackActive
                }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors(sleepModeChangedHandler(view))
                    .addTo()
            }

            // The screen may sleep again once this view model is gone.
            private fun sleepModeDisposeAction(view: View): () -> Unit = { view.setKeepScreenOn(false) }

            private fun sleepModeChangedHandler(view: View): (Boolean) -> Unit = { view.setKeepScreenOn(it) }
        }
    }

    interface View {
        fun setKeepScreenOn(keepScreenOn: Boolean)

        class Impl(view: android.view.View): View {

            // Looked up once at construction, so the layout passed in must already hold the
            // player.
            private val playerView = ViewUtils.find<PlayerView>(view, R.id.player)

            override fun setKeepScreenOn(keepScreenOn: Boolean) {
                playerView.keepScreenOn = keepScreenOn
            }
        }

    }

}
