/*
 * Declares how the app starts purchases and learns their outcome. purchaseItem returns nothing, so
 * callers subscribe to status and receive Initiated, Completed, Failed or Cancelled values.
 * synchronizePurchases is a separate Completable. Every request carries an activity holder, SKU,
 * bundle id and payment frequency.
 */
package co.cytero.videoapp.services.purchase

import co.cytero.core.util.ActivityHolder
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Navigation results for purchases are reported through status, not as return values of
 * purchaseItem.
 */
interface PurchaseService {

    val status: Observable<PurchaseStatus>

    fun purchaseItem(request: PurchaseRequest)

    fun synchronizePurchases(): Completable

    sealed class PurchaseStatus {
        /**
         * The flag lets a successful purchase be told apart by whether its receipt was
         * synchronized, so observers need not treat both cases the same.
         */
        data class Completed(val wasReceiptSynchronized: Boolean) : PurchaseStatus()

        object Initiated : PurchaseStatus()

        object Failed : PurchaseStatus()

        object Cancelled : PurchaseStatus()
    }

    sealed class PurchaseRequest {
        abstract val activity: ActivityHolder
        abstract val sku: String
        abstract val bundleId: String
        abstract val paymentFrequency: String

        data class NonConsumable(
            override val activity: ActivityHolder,
            override val sku: String,
            override val bundleId: String,
            override val paymentFrequency: String
        ) : PurchaseRequest()

        /**
         * The only difference from NonConsumable is videoId, which ties this purchase to a single
         * video.
         */
        data class Consumable(
            override val activity: ActivityHolder,
            override val sku: String,
            override val bundleId: String,
            override val paymentFrequency: String,
            val videoId: String
        ) : PurchaseRequest()
    }
}
