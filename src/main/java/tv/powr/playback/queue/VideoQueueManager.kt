/*
 * Declares asynchronous queue operations: building a queue item from a channel, a playlist or a
 * single video, and stepping from a playing item to the next one, which may be Nothing.
 */
package tv.powr.playback.queue

import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.PlaylistId
import co.cytero.core.data.entity.VideoId

import io.reactivex.Single

interface VideoQueueManager {
    fun nextVideo(queueItem: QueueItem.PlaybackItem): Single<QueueItem>
    fun toQueueItem(channelId: ChannelId, startVideoId: VideoId?): Single<QueueItem>
    fun toQueueItem(playlistId: PlaylistId, startIndex: Int): Single<QueueItem>
    fun toQueueItem(videoId: VideoId): Single<QueueItem>
}
