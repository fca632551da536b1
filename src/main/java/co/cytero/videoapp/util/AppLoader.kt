/*
 * AppLoader turns a launch intent into one navigation action, choosing a handler by the
 * "contentType" extra. Each handler reads ids from the extras, loads the channel and item through
 * the cache-first lookups, checks that the item belongs to the channel (dynamic channels skip this
 * check), and then calls one Callback method. Any outcome that cannot be shown is reported through
 * callback.onFailed(), and handled extras are cleared through callback.removeExtras(). The
 * repositories are injected in init, so they are ready before any handler runs.
 */
package co.cytero.videoapp.util

import android.content.Intent
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.api.model.SeriesVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.VideoId
import co.cytero.extenstions.channelIdIsDynamic
import co.cytero.extenstions.getDynamicChannelById
import co.cytero.extenstions.isChannelDynamic
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.DataProvider
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AppLoader(val callback: Callback) {

    @Inject
    lateinit var cacheRepository: ICacheRepository

    @Inject
    lateinit var repository: IDataRepository

    private val mData: DataProvider = DataProvider.getInstance();

    init {
        // Fills the two lateinit repositories; any lookup made before this line would throw
        // UninitializedPropertyAccessException.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    /**
     * A missing or unknown contentType falls to else and reports failure; the nested open methods
     * return early in the same way when a required extra is null.
     */
    fun handleOnStartAction(intent: Intent): Completable = when (intent.getStringExtra("contentType")) {
        "series" -> openSeries(intent)
        "movie" -> openMovie(intent)
        "live" -> openLive(intent)
        "video" -> openVideo(intent)
        "episode" -> openEpisode(intent)
        "epg" -> openEpg(intent)
        "url" -> openUrl(intent)
        "playlist" -> openPlaylist(intent)
        "channel" -> openChannelDetails(intent)
        else -> onFailed()
    }.doOnError {
        // Errors that escape a handler chain, such as Single.error from openEpisode, are reported
        // once here; onErrorComplete then turns them into normal completion for the caller.
        callback.onFailed()
    }.onErrorComplete()

    private fun openEpg(intent: Intent): Completable {
        // fromCallable defers the lookup until subscription, so the left menu items are read when
        // the Completable runs, not when it is built.
        return Completable.fromCallable {
            val epg = intent.getStringExtra("epgId")
            val channelUid = intent.getStringExtra("channelId")

            val epgComposite = mData.consumer.getLeftMenuItems().find { it.type == "epg" }

            // The position is the index of the tab whose id equals epgId, and takeIf maps
            // indexOfFirst's -1 to null. For tabs [a, b, c] and epgId "b", pos is 1.
            val pos = epgComposite?.tabs?.indexOfFirst { it.id == epg }?.takeIf { it != -1 }

            if (epgComposite != null && pos != null) callback.selectEpg(epgComposite, pos, epg, channelUid)
            else callback.onFailed()
            // This runs on both branches and clears only epgId and channelId.
            callback.removeExtras("epgId", "channelId")
        }
    }

    private fun openChannelDetails(intent: Intent): Completable {
        val channelUid = intent.getStringExtra("channelId") ?: return onFailed()

        return getChannel(channelUid).doOnSuccess { channel ->
            channel.onSuccess {
                // Passes the loaded channel's channelId, not the uid read from the intent.
                callback.openChannelDetails(it.channelId)
                callback.removeExtras("contentType", "channelId")
            }.onFailure {
                callback.onFailed()
            }
        }.ignoreElement()
    }

    private fun openVideo(intent: Intent): Completable {
        val videoId = intent.getStringExtra("videoId") ?: return onFailed()
        val channelUid = intent.getStringExtra("channelId") ?: return onFailed()

        // moment_id is given in seconds and defaults to 0, so 90 becomes a 90000 ms start
        // position.
        return channelWithVideoItem(channelUid, { getVideoItem(videoId) }) { channel, videoItem ->
            callback.selectMovie(
                videoItem,
                channel,
                TimeUnit.SECONDS.toMillis(intent.getLongExtra("moment_id", 0))
            )

            callback.removeExtras("contentType", "channelId", "videoId")
        }
    }

    private fun openMovie(intent: Intent): Completable {
        val videoId = intent.getStringExtra("videoId") ?: return onFailed()
        val channelUid = intent.getStringExtra("channelId") ?: return onFailed()

        // This matches openVideo except that the item is fetched through getMovie.
        return channelWithVideoItem(channelUid, { getMovie(videoId) }) { channel, videoItem ->
            callback.selectMovie(
                videoItem,
                channel,
                TimeUnit.SECONDS.toMillis(intent.getLongExtra("moment_id", 0))
            )

            callback.removeExtras("contentType", "channelId", "videoId")
        }
    }

    private fun openLive(intent: Intent): Completable {
        val videoId = intent.getStringExtra("videoId") ?: return onFailed()
        val channelUid = intent.getStringExtra("channelId") ?: return onFailed()

        return channelWithVideoItem(channelUid, { getVideoItem(videoId) }) { channel, videoItem ->
            val packetUid = intent.getStringExtra("packetId")
            callback.selectLiveEvent(channel, videoItem, packetUid)

            callback.removeExtras("contentType", "channelId", "videoId")
        }
    }

    private fun openEpisode(intent: Intent): Completable {
        val episodeUid = intent.getStringExtra("videoId") ?: return onFailed()
        val channelUid = intent.getStringExtra("channelId") ?: return onFailed()

        val channel = getChannel(channelUid)
        val episode = getVideoItem(episodeUid)

        // seriesUid stays empty unless both loads succeed and the episode belongs to the channel,
        // or the channel is dynamic.
        val result = Single.zip(channel, episode) { channelResult, episodeResult ->
            var seriesUid = ""
            if (channelResult.isSuccess && episodeResult.isSuccess) {
                val loadedChannel = channelResult.getOrThrow()
                val loadedEpisode = episodeResult.getOrThrow()
                if (hasChannel(loadedEpisode, loadedChannel) || loadedChannel.isChannelDynamic())
                    seriesUid = loadedEpisode.episodeData?.seriesUid.orEmpty()
            }
            Pair(channelResult, seriesUid)
        }.flatMap { (channelResult, seriesUid) ->
            return@flatMap channelResult.fold(
                onSuccess = {
                    getSeries(seriesUid).doOnSuccess { seriesResult ->
                        seriesResult.onSuccess { seriesItem ->
                            seriesItem.channel = it
                        }
                    }
                },
                onFailure = {
                    Single.error(it)
                }
            )
        }

        return result.doOnSuccess { seriesItemResult ->
            val position = intent.getLongExtra("moment_id", 0)
            val moment = TimeUnit.SECONDS.toMillis(position)

            seriesItemResult.onSuccess { seriesItem ->
                callback.selectEpisode(
                    VideoId(episodeUid),
                    seriesItem,
                    moment
                )

                callback.removeExtras(
                    "contentType",
                    "channelId",
                    "videoId"
                )
            }.onFailure {
                callback.onFailed()
            }
        }.ignoreElement()
    }

    private fun openSeries(intent: Intent): Completable {
        val seriesUid = intent.getStringExtra("seriesId") ?: return onFailed()
        val channelUid = intent.getStringExtra("channelId") ?: return onFailed()

        return channelWithVideoItem(channelUid, { getSeries(seriesUid) }) { channel, series ->
            callback.openMovieOrSeriesDetails(series, channel)
            callback.removeExtras("contentType", "channelId", "videoId")
        }
    }

    private fun openPlaylist(intent: Intent): Completable {
        val playlistUid = intent.getStringExtra("videoId") ?: return onFailed()
        val channelUid = intent.getStringExtra("channelId") ?: return onFailed()

        val playlistItems = getPlaylistItems(channelUid)

        return playlistItems.doOnSuccess { result ->
            result.onSuccess { playlist ->
                val itemPosition = playlist.indexOfFirst { !it.isAds && it.uid == playlistUid }
                if (itemPosition < 0) callback.onFailed()
                else callback.onPlaylistSelected(channelUid, itemPosition)
            }.onFailure {
                callback.onFailed()
            }
            // Extras are cleared whether or not the playlist was found.
            callback.removeExtras("contentType", "channelId", "videoId")
        }.ignoreElement()
    }

    private fun openUrl(intent: Intent): Completable {
        return Completable.create {
            // A missing url reports failure; both extras are cleared either way, and then the
            // Completable completes.
            intent.getStringExtra("url")?.let { callback.openUrl(it) } ?: callback.onFailed()
            callback.removeExtras("contentType", "url")
            it.onComplete()
        }
    }

    private fun channelWithVideoItem(
        channelUid: String,
        requestItem: () -> Single<Result<VideoItem>>,
        zipper: (Channel, VideoItem) -> Unit
    ): Completable {
        val channel = getChannel(channelUid)
        val series = requestItem()
        // zip subscribes to both loads and calls zipper only when both succeed and the membership
        // check passes; every other case reports failure. The zipped Unit is discarded by
        // ignoreElement.
        return Single.zip(channel, series) { channelResult, itemResult ->
            if (channelResult.isSuccess && itemResult.isSuccess) {
                val loadedChannel = channelResult.getOrThrow()
                val item = itemResult.getOrThrow()
                if (hasChannel(item, loadedChannel) || loadedChannel.isChannelDynamic())
                    zipper(loadedChannel, item)
                else callback.onFailed()
            } else callback.onFailed()
        }.ignoreElement()
    }

    private fun getChannel(channelId: String): Single<Result<Channel>> {
        // Dynamic ids are resolved locally without the repositories. An unknown dynamic id yields
        // a failure holding a bare Throwable.
        return if (channelIdIsDynamic(channelId)) {
            getDynamicChannelById(channelId)?.let {
                Single.just(Result.success(it))
            }
                ?: Single.just(Result.failure(Throwable()))

        } else switch(
            cacheRepository.getChannelByUid(channelId).toCache(),
            repository.getChannelDetails(channelId).toResult()
        )
    }

    private fun getVideoItem(uid: String) = switch(
        cacheRepository.getItemByUid(uid).toCache(),
        repository.getVideo(uid).toResult()
    )

    private fun getSeries(uid: String) = switch(
        cacheRepository.getItemByUid(uid).toCache(),
        repository.getSeries(uid).toResult()
    )

    private fun getMovie(uid: String) = switch(
        cacheRepository.getItemByUid(uid).toCache(),
        repository.getMovie(uid).toResult()
    )

    private fun getPlaylistItems(uid: String) = switch(
        cacheRepository.getPlaylistItems(uid).toCache(),
        repository.getPlaylistVideos(uid).toResult()
    )

    private fun hasChannel(item: VideoItem, channel: Channel): Boolean =
        when {
            // Series items are matched on channel.id against channelItemIds or channels, while
            // other items are matched on channel.channelId against channels. A null list counts as
            // no match.
            item.isSeries
                    && ((item as? SeriesVideoItem)?.channelItemIds?.contains(channel.id) == true ||
                    item.channels?.contains(channel.id) == true) -> true
            !item.isSeries && item.channels?.contains(channel.channelId) == true -> true
            else -> false
        }

    /**
     * The receiver of every outcome; each handler ends in one of these calls or in onFailed.
     */
    interface Callback {
        fun selectEpisode(episodeId: VideoId, seriesByEpisode: VideoItem?, timestamp: Long)
        fun openMovieOrSeriesDetails(videoItem: VideoItem, channel: Channel)
        /**
         * i is the tab index found in openEpg.
         */
        fun selectEpg(leftMenuItem: LeftMenuItem, i: Int, epgUid: String?, epgChannelUid: String?)
        fun onPlaylistSelected(playlistId: String, startPosition: Int)
        fun openChannelDetails(channelId: String)
        fun onFailed()
        fun removeExtras(vararg keys: String)
        fun selectLiveEvent(channel: Channel, video: VideoItem, privateChatId: String?)
        fun selectMovie(videoItem: VideoItem, channel: Channel, timestamp: Long)
        fun openUrl(url: String)
    }

    /**
     * This converts network errors into Result.failure so that zip still emits and callers can
     * branch on isSuccess.
     */
    private fun <T> Single<T>.toResult() = map {
        Result.success(it)
    }.onErrorReturn {
        Result.failure(it)
    }

    /**
     * The cast to T is unchecked, so a null cached value still becomes a success holding null;
     * switch treats that as a miss.
     */
    private fun <T : Any> T?.toCache(): Single<Result<T>> = Single.just(Result.success(this as T))

    /**
     * The callback runs on subscription, not when this is called, so an early return of onFailed()
     * reports only once the Completable is subscribed.
     */
    private fun onFailed() : Completable = Completable.create {
        callback.onFailed()
        it.onComplete()
    }

    // Uses the cached value when present, otherwise falls back to the network request.
    private fun <T> switch(
        cache: Single<Result<T>>,
        network: Single<Result<T>>
    ) = cache.flatMap { result ->
        if (result.isSuccess && result.getOrNull() != null)
            // The network Single is subscribed only on a cache miss; otherwise the cached result
            // is emitted as it is.
            return@flatMap Single.just(result)
        else return@flatMap network
    }
}
