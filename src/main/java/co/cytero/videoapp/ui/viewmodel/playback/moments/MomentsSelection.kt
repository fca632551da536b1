/*
 * Seeks the video player to every timestamp the stream emits.
 */
package co.cytero.videoapp.ui.viewmodel.playback.moments

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import tv.powr.videoplayer.VideoPlayer

object MomentsSelection {

    interface ViewModel : Disposable {

        class Impl(
            schedulers: SchedulersSet,
            timestamp: Observable<Long>,
            player: VideoPlayer
        ) : BaseViewModel(),
            ViewModel {

            init {
                // Emissions move to the main scheduler before seekTo, and the subscription is
                // added to the base view model with +=; repeated timestamps each cause another
                // seek.
                this += timestamp
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { player.seekTo(it) }
            }
        }
    }
}
