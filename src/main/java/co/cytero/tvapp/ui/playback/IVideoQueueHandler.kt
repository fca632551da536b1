package co.cytero.tvapp.ui.playback

import co.cytero.core.api.model.VideoItem

/**
 * The player side of a play-next queue: told which video to play next, or that the queue is done.
 */
interface IVideoQueueHandler {

    fun onQueueCompleted()

    fun initRequired(videoItem: VideoItem)
}
