/*
 * Declares the reads and writes of an in-memory cache of back-end results, keyed by item uid,
 * channel id, directory id, series uid with a season index, movie uid and playlist id. Ten of the
 * twelve getters return nullable values, so callers must handle a missing entry; getAllItems and
 * getChannels always return a non-null result.
 */
package co.cytero.common.cache

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Season
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.VideoItem
import io.reactivex.Observable
import java.util.ArrayList

/**
 * In-memory cache of what the back end returned: catalogue items, channels, seasons, extras,
 * playlists and bundles (CacheRepository).
 */
interface ICacheRepository {
    fun getItemByUid(uid: String): VideoItem?

    fun getChannelsByDirectoryId(directoryId: String): List<Channel>?

    fun getChannelByUid(uid: String): Channel?

    fun putItem(videoItem: VideoItem)

    /**
     * Overloaded on the argument's static type, so a Channel lands here and a VideoItem goes to
     * the other putItem.
     */
    fun putItem(channel: Channel)

    fun putSeriesEpisodes(seriesUid: String, episodes: List<Season>)

    fun putDirectoryChannels(directoryId: String, channels: List<Channel>)

    fun getAllItems(): Map<String, VideoItem>

    fun onPutItem(): Observable<VideoItem>

    fun getChannelsItems(channelId: String): ArrayList<VideoItem>?

    fun putSeasonEpisodes(seriesUid: String, season: Season)

    fun getSeasonEpisodes(seriesUid: String, seasonIndex: Int): Season?

    fun removeSeasonEpisodes(seriesUid: String, seasonIndex: Int)

    fun getSeriesEpisodes(seriesUid: String): List<Season>?

    fun putSeriesExtras(seriesUid: String, extras: List<VideoItem>)

    fun getSeriesExtras(seriesUid: String): List<VideoItem>?

    fun putMovieExtras(movieUid: String, extras: List<VideoItem>)

    fun getMovieExtras(movieUid: String): List<VideoItem>?

    fun addChannelsItems(channelId: String, items: ArrayList<out VideoItem>)

    fun removeChannelItems(channelId: String)

    fun putChannels(channels: List<Channel>)

    fun getChannels(): List<Channel>

    fun getPlaylistItems(playlistId: String): List<VideoItem>?

    fun putPlaylistItems(playlistId: String, items: List<VideoItem>)

    fun setBundles(bundles: List<Subscription>)

    fun getBundles(): List<Subscription>?
}
