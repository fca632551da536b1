/*
 * Serves EPG data and single live channels for an asset, answering from an in-memory cache first
 * and falling back to the API. A fetch maps the response into an EpgModel, caches it with its
 * channels, and wraps the outcome in NetworkResult, so failures arrive as Error values rather than
 * stream errors. loadEpg checks the asset's timestamp and empties the whole cache when it is
 * stale; getLiveChannel skips that check.
 */
package co.cytero.common.data.epg

import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.response.AdMob
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.NetworkResult.Error
import co.cytero.core.data.network.NetworkResult.Success
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.ui.adapter.epg.channels.EpgModel
import co.cytero.videoapp.ui.fragment.epg.AdConfig
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import tv.powr.koptional.Some

@Deprecated("Will be removed after migration to new EPG. use: EpgSource")
interface EpgRepository {

    fun loadEpg(assetId: String): Single<NetworkResult<EpgModel>>
    fun getLiveChannel(assetId: String, uid: String): Single<NetworkResult<LiveChannel>>

    class Impl(
            private val microsite: String,
            private val cyteroApi: CyteroApi
    ) : EpgRepository {

        // Time in milliseconds when each asset last triggered a cache clear.
        private val timestamps = ConcurrentHashMap<String, Long>()
        private val cache = EpgCache()

        override fun loadEpg(assetId: String): Single<NetworkResult<EpgModel>> {
            // Runs before the lookup so a stale model is dropped and refetched. The cache lookup
            // inside Single.just is evaluated now, at call time, not at subscription.
            checkRefreshTIme(assetId)
            return cache.getEpgModel(assetId).flatMap {
                if (it is Some) {
                    Single.just(Success(it.value))
                } else {
                    loadEpgAndCache(assetId)
                }
            }
        }


        override fun getLiveChannel(assetId: String, uid: String): Single<NetworkResult<LiveChannel>> {
            return cache.get(uid).flatMap {
                if (it is Some) {
                    Single.just(Success(it.value))
                } else {
                    loadChannelAndCache(assetId, uid)
                }
            }
        }

        // Drops the whole cache once the data for this asset is older than half an hour.
        private fun checkRefreshTIme(assetId: String) {
            val oldTime = timestamps[assetId] ?: 0L
            // On an asset's first call oldTime is 0, so 0 + 1_800_000 is below the current epoch
            // time and the cache is cleared. Clearing also removes every other asset's data, while
            // their timestamps stay unchanged.
            if (oldTime + HALF_HOUR < Date().time) {
                timestamps[assetId] = Date().time
                cache.clearCache()
            }
        }

        private fun loadEpgAndCache(assetId: String): Single<NetworkResult<EpgModel>> {
            return cyteroApi.loadEpg(microsite, assetId)
                    .subscribeOn(Schedulers.io())
                    .map {
                        EpgModel(
                                categories = it.categories,
                                hideChannelNumbers = it.hideChannelNumbers == true,
                                channels = it.liveChannels,
                                showAllChannels = it.showAllChannels == true,
                                adConfig = mapAdConfig(it.adMob)
                        )
                    }
                    .doOnSuccess {
                        // Only successful, mapped responses are cached; a failed fetch leaves the
                        // cache untouched, so the next call retries the network.
                        cache.put(assetId, it)
                    }
                    .map<NetworkResult<EpgModel>> {
                        Success(it)
                    }
                    .onErrorReturn {
                        // Errors become an Error value, so subscribers get a result in onSuccess
                        // instead of onError.
                        Error(it)
                    }
        }

        private fun mapAdConfig(adMob: AdMob?): AdConfig? {
            // Yields an AdConfig only when adMob, its config and adUnitId are all present;
            // otherwise null.
            val adUnit = adMob?.config?.adUnitId
            return if (adUnit == null) {
                null
            } else {
                AdConfig(adUnit)
            }
        }

        private fun loadChannelAndCache(assetId: String, uid: String): Single<NetworkResult<LiveChannel>> {
            // Fetching one channel loads and caches the asset's full EPG, so later lookups for its
            // other channels hit the cache.
            return loadEpgAndCache(assetId)
                    .map<NetworkResult<LiveChannel>> {
                        // Picks the first channel whose id equals uid; if none matches, first
                        // throws NoSuchElementException, which onErrorReturn turns into Error.
                        when (it) {
                            is Success -> Success(it.data.channels.first { it.channelId == uid })
                            is Error -> it
                        }
                    }
                    .onErrorReturn {
                        Error(it)
                    }
        }

        companion object {
            /**
             * 30 minutes × 60 s × 1000 ms, compared against Date().time in milliseconds.
             */
            const val HALF_HOUR = 1_800_000L
        }

    }
}
