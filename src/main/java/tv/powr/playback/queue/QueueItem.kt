/*
 * Models what a playback queue can hold: either nothing, or a playable video. The video may carry
 * the channel or playlist it came from, so the next video can be chosen from the same source.
 */
package tv.powr.playback.queue

import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.PlaylistId

sealed class QueueItem {
    object Nothing : QueueItem()
    sealed class PlaybackItem(open val video: VideoItem) : QueueItem() {
        data class Video(override val video: VideoItem) : PlaybackItem(video)
        data class ChannelItem(override val video: VideoItem, val channelId: ChannelId) :
            PlaybackItem(video)

        data class PlaylistItem(override val video: VideoItem, val playlistId: PlaylistId) :
            PlaybackItem(video)
    }
}
