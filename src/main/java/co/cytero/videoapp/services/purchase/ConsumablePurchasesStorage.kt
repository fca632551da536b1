package co.cytero.videoapp.services.purchase

import co.cytero.core.billing.PurchaseData
import co.cytero.core.data.entity.VideoId
import java.util.concurrent.ConcurrentHashMap

/**
 * Consumable purchases (one video each), keyed by purchase token, so their receipts can be sent
 * again by PurchaseService.synchronizePurchases. Held for the life of the process.
 */
interface ConsumablePurchasesStorage {

    val purchasesDataByToken: Map<String, PurchaseData>

    val videoIdsByToken: Map<String, VideoId>

    fun store(token: String, videoId: VideoId, data: PurchaseData)

    class Impl : ConsumablePurchasesStorage {

        override val purchasesDataByToken = ConcurrentHashMap<String, PurchaseData>()

        override val videoIdsByToken = ConcurrentHashMap<String, VideoId>()

        override fun store(token: String, videoId: VideoId, data: PurchaseData) {
            videoIdsByToken[token] = videoId
            purchasesDataByToken[token] = data
        }
    }
}
