/*
 * Serves content from the Cytero API and keeps copies in ICacheRepository, mostly checking the
 * cache first and writing API results back on success. Channel lists are paged:
 * onChannelItemsLoaded re-reads the cache for a channel each time LoadingItemsState reports a
 * change, and starts loadMoreChannelItemsIfNeeded when nothing is cached. That method marks the
 * channel as loading, requests the page that follows the cached item count, and hands the result
 * to onMoreLoaded or onLoadingError. Those two methods write to the cache and then report done or
 * error to the loading state. The cache and the loading state are shared by all calls, so the
 * three methods that change them are synchronized.
 */
package co.cytero.common.data

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Season
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.VideoItems
import co.cytero.core.api.model.request.GifRequest
import co.cytero.core.api.model.request.ResetPasswordRequest
import co.cytero.core.api.model.response.GifResponse
import co.cytero.core.api.model.response.IVideosResponse
import co.cytero.core.api.model.response.ResetPasswordResponse
import co.cytero.core.data.continuewatching.ContinueWatchingSource
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.userinfo.edit.details.Gender
import co.cytero.videoapp.util.DateUtils
import com.pelrotec.common.ads.AdsPrivacyService
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import tv.powr.koptional.None
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional
import tv.powr.logger.Log

/**
 * microsite and session are functions, called anew for each request, so every call uses their
 * current values; gifTimeUnit only sets the unit of the GIF retry delays.
 */
class DataRepository(private val mCacheRepository: ICacheRepository,
                     private val microsite: () -> String,
                     private val mCyteroApi: CyteroApi,
                     private val session: () -> Session,
                     private val mChannelsItemsLoadingState: LoadingItemsState,
                     private val adsPrivacyService: AdsPrivacyService,
                     private val watchLaterSource: WatchLaterSource,
                     private val continueWatchingSource: ContinueWatchingSource,
                     private val gifTimeUnit: TimeUnit = TimeUnit.SECONDS,
                     private val isAuthEnabled: Boolean
) : IDataRepository {

    override fun getMovie(uid : String): Single<VideoItem> {
        // The cache is read when getMovie is called, not on subscription, and a cached item counts
        // only if it already carries movieData. From the API, a response without a video becomes
        // an empty Maybe, so toSingle fails with NoSuchElementException.
        return mCacheRepository.getItemByUid(uid)?.takeIf { it.movieData != null }?.let { Single.just(it) } ?:
            mCyteroApi.getMovie(microsite(), uid)
                .filter { it.video != null }
                .map { movieData ->
                    val video = movieData.video!!
                    // The nesting is turned around so the video owns movieData; clearing
                    // movieData.video first keeps the two objects from pointing at each other.
                    movieData.video = null
                    video.movieData = movieData
                    video
                }
                .doOnSuccess { mCacheRepository.putItem(it) }
                .toSingle()
    }

    override fun getMovieExtras(movieUid: String): Single<List<VideoItem>> {
        // fromCallable defers the cache read to subscription on the io scheduler, and toOptional
        // wraps a null miss, which a Single cannot emit.
        return Single.fromCallable { mCacheRepository.getMovieExtras(movieUid).toOptional() }
                .flatMap {
                    if (it is Some) Single.just(it.value)
                    else mCyteroApi.getMovieExtras(microsite(), movieUid)
                            .doOnSuccess {
                                // Each extra is cached as a single item before the list is stored
                                // under the movie uid.
                                it.forEach { video -> mCacheRepository.putItem(video) }
                                mCacheRepository.putMovieExtras(movieUid, it)
                            }
                }.subscribeOn(Schedulers.io())
    }

    override fun getSeries(uid: String): Single<VideoItem> {
        // Unlike getMovie, any cached item is returned without checking what data it holds.
        return mCacheRepository.getItemByUid(uid)?.let { Single.just(it) }
            ?: mCyteroApi.getSeries(microsite(), uid)
                .map { VideoItem.fromSeries(it) }
                .doOnSuccess { mCacheRepository.putItem(it) }
    }

    /**
     * The cache is never read here; each call goes to the network and refreshes the cached
     * channels.
     */
    override fun getChannels(): Single<List<Channel>> {
        return mCyteroApi.getChannels(microsite())
            .doOnSuccess { mCacheRepository.putChannels(it) }
    }

    override fun getVideoByGuid(uid : String): Single<VideoItem> {
        return mCyteroApi.getVideoByGuid(microsite(), uid)
    }

    /**
     * The result is always true on success; the session setters run on the io scheduler inside
     * map.
     */
    override fun receiveStartInfo(): Single<Boolean> {
        return adsPrivacyService.getAdsPrivacyConfiguration()
            .map { configuration ->
                session().setLimitAdTracking(configuration.limitAdTracking)
                session().setGAID(configuration.userAdvertisingId)
                true
            }.subscribeOn(Schedulers.io())
    }

    override fun createGif(videoUid: String, timeMarker : Long): Observable<GifResponse> {
        // Retry delays in gifTimeUnit. The range gives one more index than counts, so errors one
        // to four wait 15, 5, 5 and 5 units before resubscribing, and the fifth error meets index
        // 4 == counts.size and is rethrown, ending the stream.
        val counts = arrayListOf(15, 5, 5, 5)
        val repetitionCount = Observable.range(0, counts.size + 1)
        return mCyteroApi.createGif(videoUid, GifRequest(timeMarker)).toObservable()
            .retryWhen { t: Observable<Throwable> ->
                t.zipWith(repetitionCount, BiFunction<Throwable, Int, Int> { throwable, i -> if (i == counts.size) throw throwable else counts[i] })
                    .flatMap {
                        Observable.timer(it.toLong(), gifTimeUnit)
                    }
            }
    }

    override fun resetPassword(email: String): Single<ResetPasswordResponse> = mCyteroApi.resetPassword(ResetPasswordRequest(email))

    override fun changeEmail(email: String, password: String) = mCyteroApi.changeEmail(ChangeEmailBody(email, password))
        .subscribeOn(Schedulers.io())

    override fun changePassword(currentPassword: String, newPassword: String) = mCyteroApi.changePassword(ChangePasswordBody(currentPassword, newPassword))
        .subscribeOn(Schedulers.io())

    /**
     * A null dateOfBirth is sent as null; otherwise the date is formatted with
     * USER_DETAILS_DATE_FORMAT and the text parsed to an Int.
     */
    override fun changeUserDetailsDetails(firstName: String, lastName: String, gender: Gender, dateOfBirth: Calendar?) =
            mCyteroApi.changeUserDetails(ChangeUserDetailsBody(firstName, lastName, gender.apiValue, dateOfBirth?.let { DateUtils.USER_DETAILS_DATE_FORMAT.format(it.timeInMillis).toInt() }))
                    .subscribeOn(Schedulers.io())

    /**
     * No cache read here: the video is always fetched, then cached.
     */
    override fun getVideo(videoUid: String): Single<VideoItem> {
        return mCyteroApi.getVideo(microsite(), videoUid)
                .subscribeOn(Schedulers.io()).doOnSuccess { mCacheRepository.putItem(it) }
    }

    override fun getPlaylistVideos(id: String): Single<List<VideoItem>> {
        return mCyteroApi.getPlaylistVideos(microsite(), id)
            .subscribeOn(Schedulers.io())
            .doOnSuccess { mCacheRepository.putPlaylistItems(id, it) }
    }

    override fun getSeriesSeason(seriesUid: String, seasonIndex: Int): Single<Season> {
        // On a miss the episodes are fetched; the Season is cached under the series uid and each
        // episode also as its own item.
        return Single.fromCallable { mCacheRepository.getSeasonEpisodes(seriesUid, seasonIndex).toOptional() }
                .flatMap {
                    it.toNullable()?.let { Single.just(it) }
                            ?: mCyteroApi.getEpisodes(microsite(), seriesUid, seasonIndex)
                            .map { Season(seasonIndex, it.episodes) }
                            .doOnSuccess {
                                mCacheRepository.putSeasonEpisodes(seriesUid, it)
                                it.episodes.forEach { mCacheRepository.putItem(it) }
                            }
                }
    }

    /**
     * Same cache-then-API pattern as getMovieExtras, storing the list before the single items.
     */
    override fun getSeriesExtras(seriesUid: String): Single<List<VideoItem>> {
        return Single.fromCallable { mCacheRepository.getSeriesExtras(seriesUid).toOptional() }
                .flatMap {
                    if (it is Some) Single.just(it.value)
                    else mCyteroApi.getSeriesExtras(microsite(), seriesUid)
                            .doOnSuccess {
                                mCacheRepository.putSeriesExtras(seriesUid, it)
                                it.forEach { video -> mCacheRepository.putItem(video) }
                            }
                }.subscribeOn(Schedulers.io())
    }

    @Suppress("UNCHECKED_CAST")
    override fun onChannelItemsLoaded(ch: Channel): Observable<ArrayList<VideoItem>> {
        // channel type picks the source: the watch-later source, the continue-watching source, or
        // the paged cache for all other types.
        return when (ch.type) {
            "watchList" -> {
                // Each emission of the watch-later source is pushed through onMoreLoaded on the
                // main thread, which replaces the cached items, and is also emitted to the caller.
                watchLaterSource.getContent()
                    .map { ArrayList(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        val videoItems = VideoItems().apply {
                            items = it
                        }
                        onMoreLoaded(ch, videoItems)
                    }
                    .doOnError { mChannelsItemsLoadingState.onLoadingError(ch.channelId, it) }
            }
            "continue" -> {
                // A None value, or a value with null items, becomes an empty list; null entries
                // are dropped.
                continueWatchingSource.continueWatching
                    .map { if (it is Some) it.value.items?.filterNotNullTo(arrayListOf<VideoItem>()) ?: arrayListOf() else arrayListOf<VideoItem>() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        val videoItems = VideoItems().apply {
                            items = ArrayList(it)
                        }
                        onMoreLoaded(ch, videoItems)
                    }
                    .doOnError { mChannelsItemsLoadingState.onLoadingError(ch.channelId, it) }
            }
            else -> {
                // One emission at subscription plus one per change notification for this channel;
                // each one re-reads the cache.
                Observable
                    .merge(
                        Observable.just(ch),
                        mChannelsItemsLoadingState.onItemChanged(ch.channelId))
                    .map {
                        mCacheRepository.getChannelsItems(ch.channelId).toOptional()
                    }
                    .doOnNext {
                        // A miss starts a load. The next step drops misses unless the channel's
                        // state is FAIL_LOADING, in which case an empty list is emitted so the
                        // caller is not left waiting.
                        if (it is None) {
                            loadMoreChannelItemsIfNeeded(ch)
                        }
                    }
                    .filter { it is Some || isChannelFailLoading(ch.channelId) }
                    .map { it.toNullable() ?: arrayListOf<VideoItem>() }
            }
        }
    }

    private fun isChannelFailLoading(channelId : String) = mChannelsItemsLoadingState.getState(channelId) == LoadingItemsState.State.FAIL_LOADING

    /**
     * Pages hold 20 items and the page index is ceil(currentSize / 20): 0 cached gives page 0, 20
     * gives 1, 25 gives ceil(1.25) = 2.
     */
    private fun loadDynamicChannelsItems(ch : Channel, currentSize: Int): Single<out IVideosResponse<out Any>> {
        val dynamicVideoType = ch.dynamicVideoType
        return mCyteroApi.getDynamicVideoItems(
            microsite(), ch.dynamicType, dynamicVideoType, ceil(currentSize / 20.0).toInt(), 20)
    }

    /**
     * contentType chooses the endpoint; each one uses the same page arithmetic as the dynamic
     * load.
     */
    private fun loadDefaultChannelsItems(ch: Channel, currentSize: Int): Single<out IVideosResponse<out Any>> = when (ch.contentType) {
        "liveEvents" -> loadLiveEvents(ch.channelId, currentSize)
        "series" -> mCyteroApi.getChannelsSeries(
            microsite(), ch.channelId, ceil(currentSize / 20.0).toInt(), 20)
        "movies" -> mCyteroApi.getChannelsMovies(
            microsite(), ch.channelId, ceil(currentSize / 20.0).toInt(), 20)
        else -> mCyteroApi.getVideos(microsite(), ch.channelId, ceil(currentSize / 20.0).toInt(), 20)
    }

    override fun loadLiveEvents(channelId: String, currentSize: Int): Single<VideoItems> {
        return mCyteroApi.getLiveEvents(microsite(), channelId, ceil(currentSize / 20.0).toInt(), 20)
    }

    /**
     * Synchronized so the state check and onLoadingStart happen together; only DEF or IDLE start a
     * request, so calls made while a load is running, or after a failure, do nothing.
     */
    @Synchronized
    override fun loadMoreChannelItemsIfNeeded(channel: Channel) {
        val state = mChannelsItemsLoadingState.getState(channel.channelId)
        when (state) {
            LoadingItemsState.State.DEF, LoadingItemsState.State.IDLE -> {
                Log.d { "message" to "Load more needed for: ${channel.channelId}" }
                mChannelsItemsLoadingState.onLoadingStart(channel.channelId)
                // The page is chosen from the number of items already cached; with no cache entry
                // it starts from 0.
                val currentSize: Int = mCacheRepository.getChannelsItems(channel.channelId)?.size ?: 0

                val loadItemsAction = if (channel.isDynamic) loadDynamicChannelsItems(channel, currentSize).toObservable()
                    else loadDefaultChannelsItems(channel, currentSize).toObservable()

                // The subscription is not kept, and no scheduler is set here, so the callbacks run
                // wherever the API call delivers them.
                loadItemsAction
                    .subscribe({
                        // A response with null items is passed to onMoreLoaded too, so
                        // onLoadingDone is called for it.
                        onMoreLoaded(channel, it)
                    }) {
                        onLoadingError(channel, it)
                    }
            }
            else -> {
                Log.d { "message" to "Loading does not required: ${channel.channelId}, state:$state" }
            }
        }
    }

    /**
     * receivedItems is cast to ArrayList<VideoItem> without a check, and each item is tagged with
     * its channel before caching.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun onMoreLoaded(channel: Channel, response: IVideosResponse<out Any>) {
        response.receivedItems()?.also {
            val items = it as ArrayList<VideoItem>
            items.forEach {
                it.channel = channel
            }

            // These two sources emit the full list each time, so their cached items are replaced;
            // other channels append each page.
            if (channel.type == "watchList" || channel.type == "continue") {
                mCacheRepository.removeChannelItems(channel.channelId)
            }

            mCacheRepository.addChannelsItems(channel.channelId, items)
        }
        // Reached even when receivedItems is null, so the state always leaves loading after a
        // response.
        mChannelsItemsLoadingState.onLoadingDone(channel.channelId, response)
    }

    @Synchronized
    private fun onLoadingError(channel: Channel, it: Throwable) {
        if (channel.type == "continue") {
            //Не даем отобразить устаревшие данные в случае ошибки
            mCacheRepository.removeChannelItems(channel.channelId)
        }
        mChannelsItemsLoadingState.onLoadingError(channel.channelId, it)
    }

    override fun getConsumer(): Single<Consumer> {
        return mCyteroApi.getConsumer(microsite())
    }

    /**
     * When auth is disabled, watchList channels are removed from the content; the featured videos
     * are then filled in and each is cached as an item.
     */
    override fun getCategoryContent(categoryId: String): Single<CategoryContent> {
        return mCyteroApi.getCategoryContent(categoryId, true)
            .doOnSuccess {
                it.removeUnsupportedChannels(*if (isAuthEnabled) arrayOf() else arrayOf("watchList"))
                it.fillFeaturedVideos()
                val videoItems = it.featuredVideos
                videoItems?.forEach { mCacheRepository.putItem(it) }
            }
    }

    /**
     * Null channels are dropped and channels without a type are set to "channel" before the
     * supported-type filter runs, so the cached list holds only channels that passed it.
     */
    override fun getDirectoryChannels(directoryId: String): Single<List<Channel>> {
        return mCyteroApi.getDirectoryChannels(microsite(), directoryId)
                .map { it.channels.filterNotNull() }
                .doOnSuccess { it.setDefaultChannelTypeIfNeed() }
                .map { it.filter(Channel::isSupportedChannelType) }
                .doOnSuccess { mCacheRepository.putDirectoryChannels(directoryId, it) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Changes the channels in place; types that are already set stay as they are.
     */
    private fun List<Channel>.setDefaultChannelTypeIfNeed() {
        forEach {
            it.type = it.type ?: "channel"
        }
    }

    /**
     * The channel is cached through putItem, the same method used for videos.
     */
    override fun getChannelDetails(channelId: String): Single<Channel> {
        return mCyteroApi.getChannelDetails(microsite(), channelId)
            .doOnSuccess { mCacheRepository.putItem(it) }
    }

    override fun getClientInfo(): Single<ClientInfo> = mCyteroApi.getClientInfo()
}
