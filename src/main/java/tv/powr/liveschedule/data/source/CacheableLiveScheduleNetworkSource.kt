/*
 * Loads live schedules per asset id, sharing one network call among concurrent callers for the
 * same asset and copying every returned event into a shared item cache. Requests are created under
 * a lock, their result is replayed to all subscribers, and the entry is removed on success so
 * later calls fetch afresh.
 */
package tv.powr.liveschedule.data.source

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.data.network.NetworkResult

import io.reactivex.Scheduler
import io.reactivex.Single

import tv.powr.liveschedule.data.api.ApiLiveSchedule
import tv.powr.liveschedule.data.api.LiveScheduleApiService
import tv.powr.liveschedule.domain.LiveSchedule
import tv.powr.liveschedule.domain.source.LiveScheduleNetworkSource

class CacheableLiveScheduleNetworkSource(
    private val apiService: LiveScheduleApiService,
    private val cacheRepository: ICacheRepository,
    private val scheduler: Scheduler
) : LiveScheduleNetworkSource {

    /**
     * Guards ongoingRequests, which the defer block and success callbacks touch from different
     * threads.
     */
    private val lock = Any()
    // Requests in flight per asset id, shared so concurrent callers reuse one network call
    private val ongoingRequests = mutableMapOf<String, Single<NetworkResult<List<LiveSchedule>>>>()

    override fun requestLiveSchedule(assetId: String): Single<NetworkResult<List<LiveSchedule>>> {
        return Single
            .defer {
                // Deferring the lookup to subscription time means a call made after a request
                // finished starts a new one.
                synchronized(lock) {
                    ongoingRequests.getOrPut(assetId) { createRequest(assetId) }
                }

            }
            .subscribeOn(scheduler)
    }

    private fun createRequest(assetId: String): Single<NetworkResult<List<LiveSchedule>>> {
        return apiService
            .getLiveSchedule(assetId)
            .map { mapResponse(it) }
            .doOnSuccess { cacheLiveEventsInGlobalCache(it) }
            .cache()
            .doOnSuccess { removeFromOngoing(assetId) }
    }

    private fun mapResponse(result: NetworkResult<ApiLiveSchedule>): NetworkResult<List<LiveSchedule>> {
        return when(result) {
            is NetworkResult.Success -> NetworkResult.Success(result.data.events.toLiveSchedule(MAX_EVENTS_COUNT))
            is NetworkResult.Error -> result
        }
    }

    private fun cacheLiveEventsInGlobalCache(result: NetworkResult<List<LiveSchedule>>){
        if (result is NetworkResult.Success) {
            result.data.forEach { liveSchedule ->
                liveSchedule.events.forEach(cacheRepository::putItem)
            }
        }
    }

    private fun removeFromOngoing(assetId: String) {
        synchronized(lock) {
            ongoingRequests.remove(assetId)
        }
    }

    private companion object {
        private const val MAX_EVENTS_COUNT = 40
    }
}
