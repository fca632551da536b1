/*
 * Stands in for the Play Billing client inside the app's BillingSystem, so that every purchase in
 * a test comes back as paid. install reaches into the app component and the BillingSystem by
 * reflection, swaps in this client and reports setup as finished. During a purchase,
 * querySkuDetailsAsync records the product id first, and launchBillingFlow then builds a paid
 * purchase for that id and sends it to the listener BillingSystem registered. Every other call
 * answers at once with OK and, where a list is expected, an empty list.
 */
package co.cytero.videoapp

import android.app.Activity
import android.os.Handler
import android.os.Looper
import co.cytero.di.dependencies.BundleDependencies
import co.cytero.tvapp.core.billing.BillingSystem
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Test-only: a store that answers every purchase as paid, put in place of the billing client of
 * the app's own BillingSystem (the app itself has no store here, so its billing answers unpaid).
 */
class PaidStore private constructor(private val purchases: PurchasesUpdatedListener) : BillingClient() {

    companion object {
        /** Puts a paid store behind the app's billing and connects it. */
        fun install() {
            // The cast throws ClassCastException if the app component does not implement
            // BundleDependencies, so the app must be created before install runs.
            val service = (CyteroApplication.getInstance().appComponent as BundleDependencies).providePurchaseService()
            val billing = field(service, "billing") as BillingSystem
            // The listener handed to the new client is the one BillingSystem already holds, so
            // purchase updates reach the app's own handling code.
            BillingSystem::class.java.getDeclaredField("billingClient").apply { isAccessible = true }
                .set(billing, PaidStore(field(billing, "purchaseUpdateListener") as PurchasesUpdatedListener))
            (field(billing, "billingStateListener") as BillingClientStateListener).onBillingSetupFinished(ok)
        }

        /**
         * getDeclaredField looks only at the runtime class itself, so a field inherited from a
         * superclass throws NoSuchFieldException.
         */
        private fun field(owner: Any, name: String): Any =
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

        /**
         * A getter, so each use builds a fresh OK result.
         */
        private val ok get() = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
    }

    /**
     * Set by querySkuDetailsAsync and read by launchBillingFlow; if no query comes first, the
     * purchase is built with the literal text null as its id and token.
     */
    private var sku: String? = null

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        // Only the first requested id is kept; an empty list throws NoSuchElementException.
        sku = params.skusList.first()
        // price_amount_micros is in millionths, so 9990000 means 9.99. In the raw string, $
        // followed by a digit is not a template, so the price text stays "$9.99".
        listener.onSkuDetailsResponse(ok, listOf(SkuDetails(
            """{"productId":"$sku","type":"${params.skuType}","price":"$9.99","price_amount_micros":9990000,"price_currency_code":"USD"}""")))
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val paid = Purchase("""{"productId":"$sku","purchaseToken":"token-$sku","purchaseState":1,"acknowledged":false}""", "signature")
        // The update is posted to the main looper, so it arrives only after this method has
        // returned OK and the looper next runs, not during the call.
        Handler(Looper.getMainLooper()).post { purchases.onPurchasesUpdated(ok, listOf(paid)) }
        return ok
    }

    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = listener.onQueryPurchasesResponse(ok, emptyList())
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) = listener.onQueryPurchasesResponse(ok, emptyList())
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) = listener.onAcknowledgePurchaseResponse(ok)
    /**
     * Echoes the token from the params, so the app can match the answer to the purchase it
     * consumed.
     */
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = listener.onConsumeResponse(ok, params.purchaseToken)
    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) = listener.onProductDetailsResponse(ok, emptyList())
    /**
     * Answers on the caller's thread before returning.
     */
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun endConnection() = Unit
    override fun isFeatureSupported(feature: String): BillingResult = ok
    override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener): BillingResult = ok
    override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) = Unit
    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) = listener.onPurchaseHistoryResponse(ok, emptyList())
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) = listener.onPurchaseHistoryResponse(ok, emptyList())
}
