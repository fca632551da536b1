/*
 * Forwards each watched channel ID to the EPG API by pushing it into a subject. The subscription
 * is opened in the constructor and added to the shared disposable, and it calls the save endpoint
 * for every emission.
 */
package co.cytero.core.data.epg

import co.cytero.core.data.entity.EpgChannelId
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.subscribeNoEvents
import io.reactivex.subjects.PublishSubject

interface EpgHistory {

    fun saveWatchedChannel(channelId: EpgChannelId)

    class Impl(
        private val epgApiService: EpgApiService,
        private val disposable: GlobalDisposable,
    ) : EpgHistory {

        private val channelIds = PublishSubject.create<EpgChannelId>()

        init {
            // flatMapSingle does not wait for earlier saves, so requests overlap and may finish in
            // any order.
            disposable += channelIds.flatMapSingle {
                epgApiService.saveWatchedChannel(it)
            }.subscribeNoEvents()
        }

        override fun saveWatchedChannel(channelId: EpgChannelId) {
            channelIds.onNext(channelId)
        }
    }
}
