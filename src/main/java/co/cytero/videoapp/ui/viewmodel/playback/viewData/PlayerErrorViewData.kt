/*
 * Converts player state streams into optional error view data for the playback screen.
 */
package co.cytero.videoapp.ui.viewmodel.playback.viewData

import io.reactivex.Observable

import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.videoplayer.VideoPlayer

sealed class PlayerErrorViewData {

    object General: PlayerErrorViewData()

    companion object {

        /**
         * Every error state maps to the single General value and any other state to None. For
         * example, two non-error states followed by two errors emit None then Some(General).
         */
        fun Observable<VideoPlayer.State>.toErrorViewData(): Observable<Optional<PlayerErrorViewData>> {
            return map { state ->
                if (state is VideoPlayer.State.Error) Some<PlayerErrorViewData>(PlayerErrorViewData.General) else None
            }.distinctUntilChanged()
        }
    }
}
