/*
 * Models what a live event screen can show: an error, an event airing now, an ended event, or an
 * upcoming one.
 */
package tv.powr.liveevent.tv.ui.viewmodel

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.api.model.VideoItem

sealed class LiveEventState {
    object Error: LiveEventState()
    data class NowLiveEvent(val videoItem: VideoItem, val channel: Channel): LiveEventState()
    data class EndedLiveEvent(val title: String?, val poster: Thumbnail?): LiveEventState()
    /**
     * Only the upcoming state carries a countdown value and a private flag.
     */
    data class FutureLiveEvent(
        val title: String?,
        val poster: Thumbnail?,
        val description: String?,
        val timeRemaining: Long,
        val isLiveEventPrivate: Boolean
    ): LiveEventState()
}
