/*
 * Keeps fetched video items, channels, playlists, series seasons, extras and bundles in memory so
 * callers can reuse them by key. Most puts replace the value under their key. The exceptions are
 * addChannelsItems, which appends and also registers every item in the item map, and
 * putSeasonEpisodes, which adds to a set. Video items and channels are keyed by lowercased uid, so
 * their lookups ignore case. Each video item put is pushed through a BehaviorSubject that
 * onPutItem exposes. Per-season data sits in a small LRU cache of sorted sets, which is the only
 * state accessed under a lock.
 */
package co.cytero.common.cache

import android.util.LruCache
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Season
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.VideoItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.ArrayList
import java.util.Locale
import java.util.NavigableSet
import java.util.TreeSet
import javax.inject.Inject

class CacheRepository @Inject constructor() : ICacheRepository {

    /**
     * Keyed by the uid lowercased with Locale.ROOT, as getItemByUid does, so "AbC" and "abc" reach
     * one entry.
     */
    private val items: MutableMap<String, VideoItem> = mutableMapOf()

    private val playlistItems: MutableMap<String, List<VideoItem>> = mutableMapOf()

    private val channels: MutableMap<String, Channel> = mutableMapOf()

    private val directoryChannels: MutableMap<String, List<Channel>> = mutableMapOf()

    /**
     * Lists grow only through addChannelsItems and are handed out only as copies by
     * getChannelsItems.
     */
    private val channelsItems: MutableMap<String, MutableList<VideoItem>> = mutableMapOf()

    private val seriesEpisodesItems: MutableMap<String, List<Season>> = mutableMapOf()

    private val seriesExtras: MutableMap<String, List<VideoItem>> = mutableMapOf()

    private val moviesExtras: MutableMap<String, List<VideoItem>> = mutableMapOf()

    private var bundles: List<Subscription>? = null

    // can contain only 3 series
    private val seriesSeasons: LruCache<String, NavigableSet<Season>> = LruCache(3)

    private var allChannels: List<Channel> = emptyList()

    /**
     * Replays the latest video item put to each new subscriber of onPutItem; channel puts never
     * emit here.
     */
    @Transient
    private val putItemSubject: BehaviorSubject<VideoItem> = BehaviorSubject.create()

    override fun getItemByUid(uid: String): VideoItem? {
        return items[uid.lowercase(Locale.ROOT)]
    }

    override fun getChannelsByDirectoryId(directoryId: String): List<Channel>? {
        return directoryChannels[directoryId]
    }

    override fun getChannelByUid(uid: String): Channel? {
        return channels[uid.lowercase(Locale.ROOT)]
    }

    override fun putItem(videoItem: VideoItem) {
        items[videoItem.uid.lowercase(Locale.ROOT)] = videoItem
        // Emits after the map write, so a subscriber calling getItemByUid already finds the new
        // item.
        putItemSubject.onNext(videoItem)
    }

    override fun putItem(channel: Channel) {
        channels[channel.channelId.lowercase(Locale.ROOT)] = channel
    }

    override fun putSeriesEpisodes(seriesUid: String, episodes: List<Season>) {
        seriesEpisodesItems[seriesUid] = episodes
    }

    override fun putDirectoryChannels(directoryId: String, channels: List<Channel>) {
        directoryChannels[directoryId] = channels
    }

    /**
     * Returns the backing map itself, so callers see later puts through it.
     */
    override fun getAllItems(): Map<String, VideoItem> = items

    override fun onPutItem(): Observable<VideoItem> {
        return putItemSubject
    }

    override fun getChannelsItems(channelId: String): ArrayList<VideoItem>? {
        // A copy, so callers can change the returned list without touching the cached one.
        return channelsItems[channelId]?.let { ArrayList(it) }
    }

    override fun putSeasonEpisodes(seriesUid: String, season: Season) {
        synchronized(seriesSeasons) {
            // A series not yet cached gets a new set ordered by season number stored in the LRU
            // cache; caching a fourth series evicts the least recently used one.
            val seasons = seriesSeasons[seriesUid] ?: TreeSet<Season>(
                compareBy { it.number }
            ).also { seriesSeasons.put(seriesUid, it) }
            // The comparator makes equal numbers the same element, so a season whose number is
            // already present is not added and the old one stays; remove it first to replace it.
            seasons.add(season)
        }
    }

    override fun getSeasonEpisodes(seriesUid: String, seasonIndex: Int): Season? {
        synchronized(seriesSeasons) {
            val seasons = seriesSeasons[seriesUid]
            return when (seasons) {
                null -> null
                else -> {
                    // floor gives the greatest season numbered at most seasonIndex; with seasons 1
                    // and 3 cached, index 2 yields season 1, which the check below rejects,
                    // returning null.
                    val withSameNumber = seasons.floor(Season(seasonIndex, emptyList()))
                    withSameNumber?.takeIf { it.number == seasonIndex }
                }
            }
        }
    }

    override fun removeSeasonEpisodes(seriesUid: String, seasonIndex: Int) {
        synchronized(seriesSeasons) {
            // Does nothing when the series is not cached or holds no season with that number.
            seriesSeasons[seriesUid]?.removeIf { it.number == seasonIndex }
        }
    }

    override fun getSeriesEpisodes(seriesUid: String): List<Season>? {
        return seriesEpisodesItems[seriesUid]
    }

    override fun putSeriesExtras(seriesUid: String, extras: List<VideoItem>) {
        seriesExtras[seriesUid] = extras
    }

    override fun getSeriesExtras(seriesUid: String): List<VideoItem>? {
        return seriesExtras[seriesUid]
    }

    override fun putMovieExtras(movieUid: String, extras: List<VideoItem>) {
        moviesExtras[movieUid] = extras
    }

    override fun getMovieExtras(movieUid: String): List<VideoItem>? {
        return moviesExtras[movieUid]
    }

    override fun addChannelsItems(channelId: String, items: ArrayList<out VideoItem>) {
        // Appends to any existing list instead of replacing it, so passing the same items twice
        // stores them twice.
        val list = channelsItems[channelId] ?: mutableListOf()
        list.addAll(items)
        channelsItems[channelId] = list

        // Also stores each item by uid and emits it on the put subject.
        items.forEach { putItem(it) }
    }

    override fun removeChannelItems(channelId: String) {
        channelsItems.remove(channelId)
    }

    override fun putChannels(channels: List<Channel>) {
        allChannels = channels
    }

    override fun getChannels(): List<Channel> = allChannels

    override fun getPlaylistItems(playlistId: String): List<VideoItem>? {
        return playlistItems[playlistId]
    }

    override fun putPlaylistItems(playlistId: String, items: List<VideoItem>) {
        playlistItems[playlistId] = items
    }

    override fun setBundles(bundles: List<Subscription>) {
        this.bundles = bundles
    }

    override fun getBundles(): List<Subscription>? = bundles

}
