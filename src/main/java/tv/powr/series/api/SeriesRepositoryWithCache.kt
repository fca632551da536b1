/*
 * Supplies a series' seasons and episodes, reading the local data sources first and calling the
 * remote API through the common pipeline only when nothing is stored. Successful network results
 * are saved locally, so later calls for the same key are answered from local storage. While a
 * request is running, concurrent misses for the same key share one cached Single held in a
 * ConcurrentHashMap. The entry is removed when that request ends. getEpisode is built on
 * getEpisodes, and refreshing episodes clears the stored season before going to the network.
 */
package tv.powr.series.api

import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import tv.powr.koptional.Some
import tv.powr.series.api.sources.EpisodesLocalDataSource
import tv.powr.series.api.sources.SeasonsLocalDataSource
import tv.powr.series.domain.SeriesRepository
import tv.powr.series.domain.models.Season
import java.util.concurrent.ConcurrentHashMap

/**
 * A repository that combines remote and local data sources and adds memory caching to them.
 */
class SeriesRepositoryWithCache(
    private val pipeline: CommonPipelines,
    private val api: SeriesApi,
    private val episodesLocalDataSource: EpisodesLocalDataSource,
    private val seasonsLocalDataSource: SeasonsLocalDataSource,
    private val scheduler: Scheduler,
    private val site: String
) : SeriesRepository {

    /**
     * Holds in-flight season requests keyed by series uid. An entry exists only while its request
     * runs.
     */
    private val ongoingSeasonsRequests = ConcurrentHashMap<String, Single<NetworkResult<List<Season>>>>()

    /**
     * Holds in-flight episode requests keyed by series uid and season number. For example, ("abc",
     * 2) and ("abc", 3) are fetched separately.
     */
    private val ongoingEpisodesRequest = ConcurrentHashMap<Pair<String, Int>, Single<NetworkResult<List<VideoItem>>>>()

    /**
     * Calls the seasons API if there are no seasons in the cache. After it's done, updates the cache.
     */
    override fun getSeasons(seriesUid: String): Observable<NetworkResult<List<Season>>> {
        // fromCallable delays the local read until subscription, so it runs on the injected
        // scheduler. A Some result skips the network entirely.
        return Observable.fromCallable { seasonsLocalDataSource.getSeasons(seriesUid) }
            .flatMapSingle { seasons ->
                if (seasons is Some) {
                    Single.just(NetworkResult.Success(seasons.value))
                } else {
                    callSeasonsApi(seriesUid)
                }
            }.subscribeOn(scheduler)
    }

    /**
     * Searches for a particular episode in the response of [getEpisodes] which handles the caching.
     */
    override fun getEpisode(
        seriesUid: String,
        seasonNumber: Int,
        episodeUid: String
    ): Single<NetworkResult<VideoItem>> {

        // The non-refresh getEpisodes emits one value, and take(1).singleOrError turns that into a
        // Single.
        return getEpisodes(seriesUid, seasonNumber, shouldRefresh = false)
            .take(1)
            .singleOrError()
            .map<NetworkResult<VideoItem>> { episodeListResult ->

                require(episodeListResult is NetworkResult.Success)

                // If the list result is not a success, require throws; if no episode has the uid,
                // first throws. In both cases onErrorReturn turns the exception into a
                // NetworkResult.Error instead of failing the Single.
                val episode = episodeListResult.data.first { it.uid == episodeUid }

                NetworkResult.Success(episode)
            }
            .onErrorReturn { NetworkResult.Error(it) }
    }

    private fun callSeasonsApi(seriesUid: String): Single<NetworkResult<List<Season>>> {

        val cachedSeasons = ongoingSeasonsRequests[seriesUid]

        // When a request for this series is already running, its cached Single is returned, so the
        // caller joins it instead of starting a second call.
        return cachedSeasons ?: run {
            pipeline
                .resultPipe(api.getSeasons(site, seriesUid), 3) { NetworkResult.Success(it.seasons) }
                .doOnSuccess { result ->
                    (result as? NetworkResult.Success<List<Season>>)?.let { seasons ->
                        seasonsLocalDataSource.saveSeasons(seriesUid, seasons.data)
                    }
                }
                .doFinally {
                    // The entry is removed once the request ends, so a later miss starts a fresh
                    // call. By then a successful result is already stored locally.
                    ongoingSeasonsRequests.remove(seriesUid)
                }
                .cache()
                .also { newCacheValue ->
                    ongoingSeasonsRequests.putIfAbsent(seriesUid, newCacheValue)?.let {
                        // If another thread stored a Single between the lookup and this insert,
                        // putIfAbsent returns it and this function returns it instead. The new
                        // Single is then dropped without ever being subscribed, because cache()
                        // does not start the request until subscription. For example, two threads
                        // both see no entry, A is inserted first, and the second caller also gets
                        // A.
                        return it
                    }
                }
        }
    }

    /**
     * Calls the episodes API if there are no episodes in the cache. After it's done, updates the cache.
     * If [shouldRefresh] is set to true, ignores the local data source.
     */
    override fun getEpisodes(
        seriesUid: String,
        seasonNumber: Int,
        shouldRefresh: Boolean
    ): Observable<NetworkResult<List<VideoItem>>> {

        if (shouldRefresh) {
            // The clear runs immediately on the calling thread when getEpisodes is called, not on
            // subscription. It also runs outside the scheduler, unlike the cached path below.
            episodesLocalDataSource.clearEpisodes(seriesUid, seasonNumber)

            return callEpisodesApi(seriesUid, seasonNumber).toObservable()
        }

        return Observable.fromCallable { episodesLocalDataSource.getEpisodes(seriesUid, seasonNumber) }
            .switchMapSingle { season ->
                if (season is Some) {
                    Single.just(NetworkResult.Success(season.value.episodes))
                } else {
                    callEpisodesApi(seriesUid, seasonNumber)
                }
            }
            .subscribeOn(scheduler)
    }

    private fun callEpisodesApi(seriesUid: String, seasonNumber: Int): Single<NetworkResult<List<VideoItem>>> {

        val cachedEpisodes = ongoingEpisodesRequest[seriesUid to seasonNumber]

        return cachedEpisodes ?: run {
            // The fetched list is saved wrapped in the core Season model together with its season
            // number, which is the form getEpisodes reads back through episodes.
            pipeline
                .resultPipe(api.getEpisodes(site, seriesUid, seasonNumber), 3) { NetworkResult.Success(it.episodes) }
                .doOnSuccess { result ->
                    (result as? NetworkResult.Success<List<VideoItem>>)?.let { episodes ->
                        episodesLocalDataSource.saveEpisodes(
                            seriesUid,
                            co.cytero.core.api.model.Season(seasonNumber, episodes.data)
                        )
                    }
                }
                .doFinally {
                    // Removing the pair lets a later refresh or cache miss start a new network
                    // call.
                    ongoingEpisodesRequest.remove(seriesUid to seasonNumber)
                }
                .cache()
                .also { newCacheValue ->
                    ongoingEpisodesRequest.putIfAbsent(seriesUid to seasonNumber, newCacheValue)?.let {
                        // This is the same race handling as for seasons: the Single already stored
                        // for this pair wins, and the local one is discarded.
                        return it
                    }
                }
        }
    }
}
