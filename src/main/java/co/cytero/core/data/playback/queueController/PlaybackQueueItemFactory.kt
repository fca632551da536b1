/*
 * Turns playback requests into queue entries by asking the video queue manager for a QueueItem and
 * wrapping it with the context the player needs, such as the channel, series, playlist, chat key
 * or start timestamp. If the manager returns a kind of item the request did not expect, the result
 * is Nothing instead of an error. Advancing reuses the current entry's context for the next item
 * but drops the timestamp. Episode requests look up their series through the cache first and the
 * network second. A top-level extension maps any finished entry to a PlayingVideoEntity.
 */
package co.cytero.core.data.playback.queueController

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.chat.SecretChatKey
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlaylistInfoEntity
import co.cytero.core.data.entity.SeriesId
import co.cytero.core.data.entity.SeriesInfoEntity
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.toVideoId
import co.cytero.core.data.playback.queueController.PlaybackQueueController.Impl.PlaybackQueueItem.Nothing
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs
import io.reactivex.Single
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.playback.queue.QueueItem
import tv.powr.playback.queue.VideoQueueManager
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.toVideoInfoEntity

/**
 * The queue manager resolves ids into QueueItems and next items, and the two repositories supply
 * episode and series metadata; the cache repository is always asked first.
 */
class PlaybackQueueItemFactory(
    private val videoQueueManager: VideoQueueManager,
    private val dataRepository: IDataRepository,
    private val cacheRepository: ICacheRepository
) {

    /**
     * Each branch gets a QueueItem from the manager and then adds context from the arg, so errors
     * from the manager reach the subscriber unchanged. A mismatched item kind gives Nothing.
     */
    fun toQueueItem(arg: PlaybackArgs): Single<PlaybackQueueController.Impl.PlaybackQueueItem> {
        return when (arg) {
            is PlaybackArgs.Video ->
                videoQueueManager.toQueueItem(arg.video.id)
                    .map { createVideo(it, arg.channel, arg.timestamp) }
            is PlaybackArgs.Channel ->
                videoQueueManager.toQueueItem(arg.channel.id, arg.startVideoId)
                    .map { createChannelItem(it, arg.channel, arg.timestamp) }
            is PlaybackArgs.Episode -> {
                // The queue item is resolved before the series lookup starts. The series lookup
                // turns its own errors into None, so only manager failures can make this branch
                // fail.
                videoQueueManager.toQueueItem(arg.episodeId)
                    .flatMap { queueItem ->
                        getSeriesByEpisode(arg.episodeId)
                            .map { series -> queueItem to series }
                    }
                    .map { (queueItem, series) ->
                        when (series) {
                            // A missing series discards the queue item that was already resolved,
                            // so an episode without a series cannot be played.
                            None -> Nothing
                            is Some -> createEpisode(queueItem, series.value, arg.channel, arg.timestamp)
                        }
                    }
            }
            is PlaybackArgs.LiveEvent ->
                videoQueueManager.toQueueItem(arg.video.id)
                    .map { createLiveEvent(it, arg.secretChatKey, arg.channel) }
            is PlaybackArgs.Playlist ->
                videoQueueManager.toQueueItem(arg.playlist.id, arg.startPosition)
                    .map { createPlaylist(it, arg.playlist, arg.timestamp) }
            is PlaybackArgs.Series ->
                createSeries(arg)
        }
    }

    /**
     * Nothing is returned at once without calling the manager. Otherwise the manager's next item
     * is wrapped with the same channel, series, playlist or chat key as the current entry.
     */
    fun nextQueueItem(
        playbackQueueItem: PlaybackQueueController.Impl.PlaybackQueueItem
    ): Single<PlaybackQueueController.Impl.PlaybackQueueItem> {
        return when (playbackQueueItem) {
            is PlaybackQueueController.Impl.PlaybackQueueItem.Nothing -> Single.just(Nothing)
            is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem ->
                videoQueueManager.nextVideo(playbackQueueItem.queueItem)
                    .map { nextQueueItem ->
                        PlaybackQueueItem(nextQueueItem, playbackQueueItem)
                    }
        }
    }

    //region create nextItem

    private fun PlaybackQueueItem(
        item: QueueItem,
        playbackQueueItem: PlaybackQueueController.Impl.PlaybackQueueItem,
    ): PlaybackQueueController.Impl.PlaybackQueueItem = when (playbackQueueItem) {
            is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.Video ->
                createVideo(item, playbackQueueItem.channel, null)
            is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.ChannelItem ->
                createChannelItem(item, playbackQueueItem.channel, null)
            is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.Episode ->
                createEpisode(item, playbackQueueItem.series, playbackQueueItem.channel, null)
            is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.LiveEvent ->
                createLiveEvent(item, playbackQueueItem.secretChatKey, playbackQueueItem.channel)
            is PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.PlaylistItem ->
                createPlaylist(item, playbackQueueItem.playlist, null)
            else -> Nothing
        }

    //endregion
    //region create queueItem

    private fun createVideo(
        item: QueueItem,
        channel: ChannelInfoEntity,
        timestamp: Long?
    ): PlaybackQueueController.Impl.PlaybackQueueItem {
        // Only a QueueItem Video is accepted. For example, a ChannelItem returned for a video id
        // gives Nothing.
        return when (item) {
            is QueueItem.PlaybackItem.Video ->
                PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.Video(item, channel, timestamp)
            else -> Nothing
        }
    }

    /**
     * The item must be a ChannelItem, which is what the manager is expected to return for a
     * channel id plus start video.
     */
    private fun createChannelItem(
        item: QueueItem,
        channel: ChannelInfoEntity,
        timestamp: Long?
    ): PlaybackQueueController.Impl.PlaybackQueueItem {
        return when (item) {
            is QueueItem.PlaybackItem.ChannelItem ->
                PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.ChannelItem(item, channel, timestamp)
            else -> Nothing
        }
    }

    /**
     * Episodes are built from a plain Video queue item. The series comes from the caller and is
     * not read from the item.
     */
    private fun createEpisode(
        item: QueueItem,
        series: SeriesInfoEntity,
        channel: ChannelInfoEntity,
        timestamp: Long?
    ): PlaybackQueueController.Impl.PlaybackQueueItem {
        return when (item) {
            is QueueItem.PlaybackItem.Video ->
                PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.Episode(
                    item,
                    series,
                    channel,
                    timestamp
                )
            else -> Nothing
        }
    }

    /**
     * Live events carry no timestamp, so playback has no resume position here. A null chat key is
     * passed through as it is.
     */
    private fun createLiveEvent(
        item: QueueItem,
        secretChatKey: SecretChatKey?,
        channel: ChannelInfoEntity,
    ): PlaybackQueueController.Impl.PlaybackQueueItem {
        // Any item other than a Video gives Nothing.
        return when (item) {
            is QueueItem.PlaybackItem.Video ->
                PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.LiveEvent(
                    item,
                    secretChatKey,
                    channel
                )
            else -> Nothing
        }
    }

    /**
     * The item must be a PlaylistItem. The start position has already been used by the manager to
     * choose it.
     */
    private fun createPlaylist(
        queueItem: QueueItem,
        playlist: PlaylistInfoEntity,
        timestamp: Long?
    ): PlaybackQueueController.Impl.PlaybackQueueItem {
        return when (queueItem) {
            is QueueItem.PlaybackItem.PlaylistItem ->
                PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.PlaylistItem(
                    queueItem,
                    playlist,
                    timestamp
                )
            else -> Nothing
        }
    }

    /**
     * Unlike the Episode path, no series lookup is made, because the arg already holds the series
     * entity.
     */
    private fun createSeries(
        arg: PlaybackArgs.Series
    ): Single<PlaybackQueueController.Impl.PlaybackQueueItem> {
        // With no episode id given, the series id is converted to a video id and used as the start
        // item. For example, an arg with episodeId null and series id "s1" asks the manager for
        // video id "s1".
        return videoQueueManager.toQueueItem(arg.episodeId ?: arg.series.id.value.toVideoId())
            .map { queueItem ->
                when (queueItem) {
                    is QueueItem.PlaybackItem.Video ->
                        PlaybackQueueController.Impl.PlaybackQueueItem.PlaybackItem.Episode(
                            queueItem,
                            arg.series,
                            arg.channel,
                            arg.timestamp
                        )
                    else -> PlaybackQueueController.Impl.PlaybackQueueItem.Nothing
                }
            }
    }

    //endregion
    //region helpers

    /**
     * Returns Video's SeriesInfo. Might call network to fetch SeriesInfo.
     */
    private fun getSeriesByEpisode(episodeId: VideoId): Single<Optional<SeriesInfoEntity>> {
        // The episode is fetched first to read the series uid from its episodeData. The series
        // item is then fetched and turned into a SeriesInfoEntity.
        return getVideoFromCacheOrRequest(episodeId)
            .flatMap { episode ->
                when (val seriesUid = episode.episodeData?.seriesUid) {
                    // Both a missing episodeData and a missing series uid end here, with no second
                    // request made.
                    null -> Single.just(None)
                    else -> getSeriesFromCacheOrRequest(seriesUid).map { Some(it) }
                }
            }
            .map { series ->
                when (series) {
                    is Some<VideoItem> -> Some(SeriesInfoEntity(
                        id = SeriesId(series.value.uid),
                        title = series.value.title ?: "",
                        description = series.value.description
                    ))
                    // A missing series title becomes an empty string in the Some branch above,
                    // while the description is kept as it is.
                    None -> None
                }
            }
            .onErrorReturnItem(None)
    }

    private fun getVideoFromCacheOrRequest(videoId: VideoId): Single<VideoItem> {
        // The cache is read at once when this is called, not when the Single is subscribed. A
        // cache hit is wrapped in Single.just, and a miss falls through to the repository request.
        return cacheRepository.getItemByUid(videoId.id)?.let { Single.just(it) } ?: dataRepository.getVideo(videoId.id)
    }

    private fun getSeriesFromCacheOrRequest(seriesId: String): Single<VideoItem> {
        // Same cache-then-request order as for videos, but misses go to the series endpoint of the
        // data repository.
        return cacheRepository.getItemByUid(seriesId)?.let { Single.just(it) } ?: dataRepository.getSeries(seriesId)
    }

    //endregion
}

/**
 * Nothing maps to None. A channel entry becomes a plain Video entity with its channel, because
 * PlayingVideoEntity has no kind of its own for channel entries.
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
 * The flags are tested in order, video, movie, extra, trailer, and the first true one decides the
 * entity type. An item with none of them set gives None.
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
