/*
 * Looks up a live event's video item and its channel by id, answering from the cache when it holds
 * the entry and otherwise returning the data repository's Single.
 */
package tv.powr.liveevent.data

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.extenstions.getDynamicChannelById
import io.reactivex.Single

class LiveEventSource(
    private val cacheRepository: ICacheRepository,
    private val dataRepository: IDataRepository
) {

    fun getLiveEvent(id: String): Single<VideoItem> =
        cacheRepository.getItemByUid(id)?.let { Single.just(it) } ?: dataRepository.getVideoByGuid(id)

    /**
     * Channels get one extra step: a dynamic channel found by id is used before the data
     * repository is asked.
     */
    fun getChannel(id: String): Single<Channel> =
        cacheRepository.getChannelByUid(id)?.let { Single.just(it) }
            ?: getDynamicChannelById(id)?.let { Single.just(it) }
            ?: dataRepository.getChannelDetails(id)

}
