/*
 * Loads video, playlist and series metadata as entity objects. Each lookup checks the cache
 * repository first and makes a data repository request only on a cache miss. Series info is
 * reached by first loading the episode through the same cache-then-request helper. Every public
 * call turns errors into None, so callers always get a successful Single, whether the item was
 * missing or the request failed.
 */
package co.cytero.core.data.playback.data

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.PlaylistId
import co.cytero.core.data.entity.SeriesId
import co.cytero.core.data.entity.SeriesInfoEntity
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.entity.toVideoInfoEntity
import io.reactivex.Single
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

interface ContentInfoProvider {

    fun getVideo(id: VideoId): Single<Optional<VideoInfoEntity>>
    fun getVideos(playlistId: PlaylistId): Single<Optional<List<VideoInfoEntity>>>
    fun getSeriesByEpisode(episodeId: VideoId): Single<Optional<SeriesInfoEntity>>

    class Impl(
            private val dataRepository: IDataRepository,
            private val cacheRepository: ICacheRepository
    ) : ContentInfoProvider {

        override fun getVideo(id: VideoId): Single<Optional<VideoInfoEntity>> = getVideoFromCacheOrRequest(id)
                .map<Optional<VideoInfoEntity>> { Some(it.toVideoInfoEntity()) }
                .onErrorReturnItem(None)

        // A cached playlist is used as is; otherwise the list is requested. Ad items are dropped,
        // so a playlist made up only of ads yields Some of an empty list, not None.
        override fun getVideos(playlistId: PlaylistId): Single<Optional<List<VideoInfoEntity>>> {
            return (cacheRepository
                    .getPlaylistItems(playlistId.value)
                    ?.let { Single.just(it) }
                    ?: dataRepository.getPlaylistVideos(playlistId.value))
                    .map<Optional<List<VideoInfoEntity>>> { Some(it.mapNotNull { v -> if (!v.isAds()) v.toVideoInfoEntity() else null }) }
                    .onErrorReturnItem(None)
        }

        // Runs two lookups in sequence: the episode, then its series uid. If the episode has no
        // episodeData or no seriesUid, None is produced without a second request. A null series
        // title becomes an empty string.
        override fun getSeriesByEpisode(episodeId: VideoId): Single<Optional<SeriesInfoEntity>> {
            return getVideoFromCacheOrRequest(episodeId)
                    .flatMap { episode ->
                        episode.episodeData?.seriesUid?.let { getSeriesFromCacheOrRequest(it).map { Some(it) } } ?: Single.just(None)
                    }
                    .map { model ->
                        if (model is Some)
                            Some(SeriesInfoEntity(
                                    id = SeriesId(model.value.uid),
                                    title = model.value.title ?: "",
                                    description = model.value.description
                            ))
                        else None
                    }
                    .onErrorReturnItem(None)
        }

        // The cache is checked when this method is called, not when the Single is subscribed. On a
        // cache miss it returns the repository request instead.
        private fun getVideoFromCacheOrRequest(videoId: VideoId): Single<VideoItem> =
                cacheRepository
                        .getItemByUid(videoId.id)
                        ?.let { Single.just(it) }
                        ?: dataRepository.getVideo(videoId.id)

        // Series are looked up in the same item cache by uid before falling back to the series
        // request.
        private fun getSeriesFromCacheOrRequest(seriesId: String): Single<VideoItem> =
                cacheRepository
                        .getItemByUid(seriesId)
                        ?.let { Single.just(it) }
                        ?: dataRepository.getSeries(seriesId)
    }
}
