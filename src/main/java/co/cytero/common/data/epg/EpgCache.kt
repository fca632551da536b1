/*
 * Holds live channels by channel id and EPG models by asset id in thread-safe maps, returning
 * lookups as a Single of an optional. Storing a model also indexes each of its channels for later
 * channel lookups.
 */
package co.cytero.common.data.epg

import co.cytero.core.api.model.LiveChannel
import co.cytero.videoapp.ui.adapter.epg.channels.EpgModel
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap
import tv.powr.koptional.toOptional

class EpgCache {
    private val channels = ConcurrentHashMap<String, LiveChannel>()
    private val models = ConcurrentHashMap<String, EpgModel>()

    fun get(uid: String) = Single.just(channels[uid].toOptional())

    fun getEpgModel(assetId: String) = Single.just(models[assetId].toOptional())

    fun put(channel: LiveChannel) {
        channels[channel.channelId] = channel
    }

    fun put(assetId: String, epgModel: EpgModel) {
        channels.putAll(epgModel.channels.map { it.channelId to it })
        models[assetId] = epgModel
    }

    fun clearCache(): Unit = run {
        channels.clear()
        models.clear()
    }

}
