/*
 * Models purchase-flow events as a sealed hierarchy: start, consumption, cancellation, failure and
 * success. A `when` over it must therefore cover every case.
 */
package co.cytero.core.billing

import co.cytero.videoapp.services.purchase.PurchaseService

sealed class BillingPurchasesStatus {
    data class Initiated(
        val price: Double,
        val currency: String,
        val bundleId: String,
        val paymentFrequency: String
    ) : BillingPurchasesStatus()

    data class Consumed(val token: String) : BillingPurchasesStatus()
    object Cancelled : BillingPurchasesStatus()

    /**
     * Failed and Success are themselves sealed, so a handler can match a whole group or a single
     * case.
     */
    sealed class Failed : BillingPurchasesStatus() {
        object Generic : Failed()
        object Disconnected : Failed()
    }

    /**
     * Both success kinds expose the purchase data, bundle id, payment frequency and originating
     * request, so these can be read without matching the subtype. Only Purchased adds price and
     * currency.
     */
    sealed class Success : BillingPurchasesStatus() {
        abstract val data: PurchaseData
        abstract val bundleId: String
        abstract val paymentFrequency: String
        abstract val request: PurchaseService.PurchaseRequest

        data class Restored(
            override val data: PurchaseData,
            override val bundleId: String,
            override val paymentFrequency: String,
            override val request: PurchaseService.PurchaseRequest
        ) : Success()

        data class Purchased(
            override val data: PurchaseData,
            val price: Double,
            val currency: String,
            override val bundleId: String,
            override val paymentFrequency: String,
            override val request: PurchaseService.PurchaseRequest
        ) : Success()
    }
}
