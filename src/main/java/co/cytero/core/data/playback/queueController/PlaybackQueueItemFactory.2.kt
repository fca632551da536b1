package co.cytero.core.data.playback.queueController

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.toVideoInfoEntity
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

/**
 * Maps a queue item to the entity for what is playing. Nothing gives None, and a plain Video item
 * can also give None.
 */
fun PlaybackQueueController.Impl.PlaybackQueueItem.toPlayingVideoEntity(): Optional<PlayingVideoEntity> = when (this) {
    PlaybackQueueController.Impl.PlaybackQueueItem.Nothing -> None
    is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.ChannelItem -> Some(PlayingVideoEntity.Video(queueItem.video.toVideoInfoEntity(), channel))
    is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.PlaylistItem -> Some(PlayingVideoEntity.PlaylistItem(queueItem.video.toVideoInfoEntity(), playlist))
    is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.Video -> mapVideoToEntity(this)
    is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.Episode -> Some(PlayingVideoEntity.Episode(queueItem.video.toVideoInfoEntity(), series, channel))
    is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.LiveEvent -> Some(PlayingVideoEntity.LiveEvent(queueItem.video.toVideoInfoEntity(), channel, secretChatKey))
}

/**
 * Flags are checked in order, so a video with several set takes the first match: isVideo, then
 * isMovie, isExtra, isTrailer. With none set the item yields None, the same as Nothing.
 */
private fun mapVideoToEntity(item: PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.Video): Optional<PlayingVideoEntity> {
    return if (item.queueItem.video.isVideo) {
        Some(PlayingVideoEntity.Video(item.queueItem.video.toVideoInfoEntity(), item.channel))
    } else if (item.queueItem.video.isMovie) {
        Some(PlayingVideoEntity.Movie(item.queueItem.video.toVideoInfoEntity(), item.channel))
    } else if (item.queueItem.video.isExtra) {
        Some(PlayingVideoEntity.Extra(item.queueItem.video.toVideoInfoEntity(), item.channel))
    } else if (item.queueItem.video.isTrailer) {
        Some(PlayingVideoEntity.Trailer(item.queueItem.video.toVideoInfoEntity(), item.channel))
    } else {
        None
    }
}
