/*
 * Works out what should play first, and what plays next, for a video, a playlist or a channel, and
 * returns each answer as an RxJava Single of QueueItem. The entry points load the source list
 * through cache-first helpers (getVideo, getPlaylist, getChannel) and then pick an item by its
 * position or its uid. For a series, getFirstEpisode and getNextEpisode fetch seasons from
 * SeriesRepository and hand off to findNextVideoInSeason, which walks forward through the seasons
 * by calling itself. Every public method turns any error into QueueItem.Nothing, so callers see a
 * failure as an empty queue.
 */
package tv.powr.playback.queue

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.PlaylistId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.toVideoId
import co.cytero.core.data.network.NetworkResult
import co.cytero.videoapp.repositories.progress.VideoHistoryProgressRepository
import io.reactivex.Single
import tv.powr.series.domain.SeriesRepository
import tv.powr.series.domain.models.Season

class QueueManager(
    private val dataRepository: IDataRepository,
    private val cacheRepository: ICacheRepository,
    private val seriesRepository: SeriesRepository,
    private val videoHistoryProgressRepository: VideoHistoryProgressRepository,
) : VideoQueueManager {

    /**
     * A video flagged isSeries is not played itself; getFirstEpisode replaces it with one of its
     * episodes. Any other video is wrapped as it is.
     */
    override fun toQueueItem(videoId: VideoId): Single<QueueItem> {
        return getVideo(videoId)
            .flatMap { video ->
                return@flatMap if (video.isSeries) {
                    getFirstEpisode(videoId)
                } else {
                    Single.just(QueueItem.PlaybackItem.Video(video))
                }
            }.onErrorReturnItem(QueueItem.Nothing)
    }

    /**
     * startIndex is a zero-based position in the playlist. An index past the end yields Nothing,
     * for example startIndex 5 on a playlist of 5 items.
     */
    override fun toQueueItem(playlistId: PlaylistId, startIndex: Int): Single<QueueItem> {
        return getFirstPlaylistItem(playlistId, startIndex)
            .onErrorReturnItem(QueueItem.Nothing)
    }

    /**
     * A null startVideoId starts at the channel's first item, and a uid that is not in the channel
     * yields Nothing.
     */
    override fun toQueueItem(channelId: ChannelId, startVideoId: VideoId?): Single<QueueItem> {
        return getFirstChannelItem(channelId, startVideoId)
            .onErrorReturnItem(QueueItem.Nothing)
    }

    /**
     * The when has no else branch, so these three subtypes cover every PlaybackItem. Each one
     * moves forward within its own source: series episodes, playlist or channel.
     */
    override fun nextVideo(queueItem: QueueItem.PlaybackItem): Single<QueueItem> {
        return when (queueItem) {
            is QueueItem.PlaybackItem.Video -> getNextQueueItem(queueItem)
            is QueueItem.PlaybackItem.PlaylistItem -> getNextPlaylistItem(queueItem)
            is QueueItem.PlaybackItem.ChannelItem -> getNextChannelItem(queueItem)
        }.onErrorReturnItem(QueueItem.Nothing)
    }

    private fun getNextChannelItem(channelItem: QueueItem.PlaybackItem.ChannelItem): Single<QueueItem> {
        val channelId = channelItem.channelId
        return getChannel(channelId)
            .map {
                // The current video is found by uid in a freshly loaded channel list, not by a
                // stored index. If the uid is missing, indexOfFirst gives -1 and nextIndex becomes
                // 0, so the channel restarts from its first item.
                val itemIndex = it.indexOfFirst { item -> item.uid == channelItem.video.uid }
                val nextIndex = itemIndex + 1
                // Example: in a channel of 3 items with the current video at index 2, nextIndex is
                // 3, which is not below 3, so Nothing ends the queue.
                return@map if (nextIndex < it.size) {
                    QueueItem.PlaybackItem.ChannelItem(
                        video = it[nextIndex],
                        channelId = channelId,
                    )
                } else {
                    QueueItem.Nothing
                }
            }
    }

    private fun getFirstChannelItem(
        channelId: ChannelId,
        videoId: VideoId?,
    ): Single<QueueItem> {
        return getChannel(channelId)
            .map {
                // Without a start video the channel starts from its first item
                val itemIndex = videoId?.let { videoId ->
                    it.indexOfFirst { item -> item.uid == videoId.id }
                } ?: 0
                return@map if (itemIndex != -1) {
                    QueueItem.PlaybackItem.ChannelItem(
                        video = it[itemIndex],
                        channelId = channelId,
                    )
                } else {
                    QueueItem.Nothing
                }
            }
    }

    private fun getNextPlaylistItem(playlistItem: QueueItem.PlaybackItem.PlaylistItem): Single<QueueItem> {
        val playlistId = playlistItem.playlistId
        return getPlaylist(playlistId)
            .map {
                // This uses the same uid lookup as channels. A current video that is no longer in
                // the playlist restarts at index 0, and the last item yields Nothing.
                val itemIndex =
                    it.indexOfFirst { item -> item.uid == playlistItem.video.uid }
                val nextIndex = itemIndex + 1
                return@map if (nextIndex < it.size) {
                    QueueItem.PlaybackItem.PlaylistItem(
                        video = it[nextIndex],
                        playlistId = playlistId,
                    )
                } else {
                    QueueItem.Nothing
                }
            }
    }

    private fun getFirstPlaylistItem(
        playlistId: PlaylistId,
        startIndex: Int,
    ): Single<QueueItem> {
        return getPlaylist(playlistId)
            .map {
                return@map if (startIndex < it.size) {
                    QueueItem.PlaybackItem.PlaylistItem(
                        video = it[startIndex],
                        playlistId = playlistId,
                    )
                } else {
                    QueueItem.Nothing
                }
            }
    }

    /**
     * Only episodes have a successor, so a standalone video ends the queue.
     */
    private fun getNextQueueItem(queueVideo: QueueItem.PlaybackItem.Video): Single<QueueItem> {
        val video = queueVideo.video
        return if (video.isEpisode) {
            getNextEpisode(video)
        } else {
            Single.just(QueueItem.Nothing)
        }
    }

    // Resumes an unfinished episode if there is one, otherwise starts from the first season
    private fun getFirstEpisode(seriesId: VideoId): Single<QueueItem> {
        // getProgressState is read synchronously. Its id is used only when it is present and the
        // state is not finished; a finished or missing state falls through to the season lookup.
        return videoHistoryProgressRepository
            .getProgressState(seriesId)
            ?.let { state ->
                state.id
                    ?.takeIf { !state.isFinished }
            }
            ?.let { previousEpisodeId ->
                getVideo(previousEpisodeId.toVideoId()).map { episode ->
                    QueueItem.PlaybackItem.Video(episode)
                }
            } ?: run {
            // singleOrError needs exactly one emission from getSeasons. Otherwise the Single
            // fails, and the public caller returns Nothing.
            seriesRepository.getSeasons(seriesId.id)
                .singleOrError()
                .flatMap { result ->
                    when (result) {
                        is NetworkResult.Success -> {
                            val seasons = result.data
                            val firstSeason = seasons[0]
                            // With a null video, findNextVideoInSeason returns the first episode
                            // of this season, or of the first later season that has episodes.
                            findNextVideoInSeason(seriesId.id, firstSeason.number, seasons, null)

                        }
                        is NetworkResult.Error -> Single.just(QueueItem.Nothing)
                    }
                }
        }
    }

    private fun getNextEpisode(video: VideoItem): Single<QueueItem> {
        // Without episode data or a series uid there is nothing to continue from, so the queue
        // ends.
        return if (video.episodeData == null
            || video.episodeData?.seriesUid == null || video.episodeData == null
        ) {
            return Single.just(QueueItem.Nothing)
        } else {
            val seriesUid = video.episodeData?.seriesUid
            val seasonNumber = video.episodeData!!.season
            seriesRepository.getSeasons(seriesUid!!)
                .singleOrError()
                .flatMap { result ->
                    when (result) {
                        is NetworkResult.Success -> {
                            findNextVideoInSeason(seriesUid, seasonNumber - 1, result.data, video)
                        }
                        is NetworkResult.Error -> Single.just(QueueItem.Nothing)
                    }
                }
        }
    }

    // Finds the episode after the given video, moving on to the following seasons when needed
    private fun findNextVideoInSeason(
        seriesId: String,
        seasonNumber: Int,
        seasons: List<Season>,
        video: VideoItem?
    ): Single<QueueItem> {
        // Each call fetches this season's episodes, so the calls below make one request for every
        // season they visit.
        return seriesRepository.getEpisodes(seriesId, seasonNumber, false)
            .singleOrError()
            .flatMap { res ->
                when (res) {
                    is NetworkResult.Success -> {
                        val episodes = res.data
                        // index is the position of seasonNumber within seasons. It is used to pick
                        // the season after this one when the search moves on.
                        val index = seasons.indexOfFirst {
                            it.number == seasonNumber
                        }
                        return@flatMap if (episodes.isNotEmpty()) {
                            video?.let { safeVideo ->
                                val videoIndex =
                                    episodes.indexOfFirst { it.uid == safeVideo.uid }

                                // If the video is in this season, the episode after it is
                                // returned. If it was the last episode, the search calls itself
                                // for the next season with the same video. That video is normally
                                // not found there, so the not-found branch below returns that
                                // season's first episode.
                                return@flatMap videoIndex.takeIf { it != -1 }?.let { indexOfItem ->
                                    val nextIndex = indexOfItem + 1
                                    nextIndex.takeIf { nIndex ->
                                        nIndex < episodes.size
                                    }?.let { nextItemIndex ->
                                        Single.just(QueueItem.PlaybackItem.Video(episodes[nextItemIndex]))
                                    }
                                        ?: findNextVideoInSeason(
                                            seriesId,
                                            seasons[index + 1].number,
                                            seasons,
                                            video
                                        )
                                } ?: run {
                                    // The reference video is not in this season's list, so
                                    // playback starts at the season's first episode.
                                    Single.just(QueueItem.PlaybackItem.Video(episodes[0]))
                                }
                            } ?: run {
                                // There is no reference video, as when a series starts, so the
                                // first episode is taken.
                                Single.just(
                                    QueueItem.PlaybackItem.Video(episodes[0])
                                )
                            }
                        } else {
                            // An empty season is skipped: with seasons 1, 2 and 3 and season 2
                            // empty, the search goes on into season 3. After the last season the
                            // queue ends.
                            return@flatMap if (index + 1 < seasons.size) {
                                findNextVideoInSeason(
                                    seriesId,
                                    seasons[index + 1].number,
                                    seasons,
                                    video
                                )
                            } else {
                                Single.just(
                                    QueueItem.Nothing
                                )
                            }
                        }
                    }
                    is NetworkResult.Error -> Single.just(QueueItem.Nothing)
                }
            }
    }

    private fun getVideo(videoId: VideoId): Single<VideoItem> {
        // The cache is checked first. The data repository is asked only when the cache has no item
        // for this uid, and its errors pass through to the caller.
        return cacheRepository.getItemByUid(videoId.id)
            .let { video ->
                if (video == null) {
                    dataRepository.getVideo(videoId.id)
                } else {
                    Single.just(video)
                }
            }
    }


    private fun getChannel(channelId: ChannelId): Single<List<VideoItem>> {
        // The list is loaded cache-first, and whether it comes from the cache or the network, it
        // then goes through dataRepository.onChannelItemsLoaded. Only the first emission of that
        // stream is used; if the stream completes without emitting, singleOrError fails the
        // Single.
        return cacheRepository.getChannelByUid(channelId.value)
            .let { items ->
                if (items == null) {
                    dataRepository.getChannelDetails(channelId.value)
                } else {
                    Single.just(items)
                }
            }.flatMap {
                dataRepository.onChannelItemsLoaded(it).take(1).singleOrError()
            }

    }

    private fun getPlaylist(playlistId: PlaylistId): Single<List<VideoItem>> {
        // This is cache-first like getVideo: a cached list is returned without asking the data
        // repository.
        return cacheRepository.getPlaylistItems(playlistId.value)
            .let { playlist ->
                if (playlist == null) {
                    dataRepository.getPlaylistVideos(playlistId.value)
                } else {
                    Single.just(playlist)
                }
            }
    }

}
