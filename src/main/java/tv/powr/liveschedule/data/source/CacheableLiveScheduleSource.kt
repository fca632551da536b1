/*
 * Serves an asset's live schedule from the cache, and goes to the network when a refresh is asked
 * for or when the cache holds an empty list. makeRequest writes a successful network result into
 * the cache and pushes failures to the error subject. Both paths end by returning the cache's own
 * stream, so callers always observe the cache.
 */
package tv.powr.liveschedule.data.source

import co.cytero.core.data.network.NetworkResult
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import tv.powr.liveschedule.domain.LiveSchedule
import tv.powr.liveschedule.domain.LiveScheduleError
import tv.powr.liveschedule.domain.source.LiveScheduleDataSource
import tv.powr.liveschedule.domain.source.LiveScheduleNetworkSource
import tv.powr.liveschedule.domain.source.LiveScheduleSource
import tv.powr.liveschedule.domain.source.set

class CacheableLiveScheduleSource(
    private val networkSource: LiveScheduleNetworkSource,
    private val cache: LiveScheduleDataSource
) : LiveScheduleSource {

    /**
     * Serialized so onNext may be called from several threads; as a PublishSubject it gives late
     * subscribers none of the earlier errors.
     */
    override val error: Subject<LiveScheduleError> = PublishSubject.create<LiveScheduleError>().toSerialized()

    override fun getLiveSchedule(assetId: String, isRefresh: Boolean): Observable<List<LiveSchedule>> {
        return if (isRefresh) {
            makeRequest(assetId)
        } else {
            // take(1) reads only the current cached value to decide; a non-empty cache is then
            // subscribed again in full, so later updates still arrive.
            cache.getLiveSchedule(assetId)
                .take(1)
                .flatMap { cached ->
                    if (cached.isEmpty()) {
                        makeRequest(assetId)
                    } else {
                        cache.getLiveSchedule(assetId)
                    }
                }
        }
    }

    /**
     * A failed request is reported on error but does not fail the returned stream; the caller
     * still gets the cache's current contents.
     */
    private fun makeRequest(assetId: String): Observable<List<LiveSchedule>> {
        return networkSource.requestLiveSchedule(assetId)
            .doOnSuccess { cacheResult(assetId, it) }
            .doOnSuccess { notifyError(assetId, it) }
            .flatMapObservable { cache.getLiveSchedule(assetId) }
    }

    private fun cacheResult(assetId: String, result: NetworkResult<List<LiveSchedule>>) {
        if (result is NetworkResult.Success) {
            cache[assetId] = result.data
        }
    }

    private fun notifyError(assetId: String, result: NetworkResult<*>) {
        if (result is NetworkResult.Error) {
            error.onNext(LiveScheduleError(assetId, result.exception))
        }
    }
}
