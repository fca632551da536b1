/*
 * Wraps the Play Billing client behind the Billing interface and turns its callbacks into Rx
 * streams. A BehaviorSubject tracks the connection state and drives automatic reconnects. Purchase
 * requests flow through a subject, wait for a settled connection state, and then either restore an
 * item the user already owns or launch the billing flow. The result of that flow arrives later
 * through the purchases-updated listener and is joined with the last cached SKU details and
 * request to emit a Purchased status. The remaining methods query owned purchases, acknowledge or
 * consume tokens, and look up formatted prices.
 */
package co.cytero.tvapp.core.billing

import android.content.Context

import co.cytero.core.api.model.Subscription
import co.cytero.core.billing.Billing
import co.cytero.core.billing.BillingPurchasesStatus
import co.cytero.core.billing.PurchaseData
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.Singles
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom
import co.cytero.videoapp.services.purchase.PurchaseService

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import tv.powr.logger.Log

class BillingSystem(
    context: Context,
    private val networkConnectionSource: NetworkConnectionSource,
    private val disposables: GlobalDisposable
) : Billing {

    /**
     * Starts with no value until init pushes Connecting, and it replays the latest state to each
     * new subscriber, so purchase requests and getPurchases see the current state at once.
     */
    private val billingState = BehaviorSubject.create<BillingState>()
    /**
     * Drives the purchase pipeline, and through withLatestFrom it is also the request that later
     * completed purchases are matched against; only the most recent request counts.
     */
    private val request = PublishSubject.create<PurchaseService.PurchaseRequest>()
    /**
     * Filled only by buyPurchase; until it has emitted once, updates on successPurchases are
     * dropped by withLatestFrom.
     */
    private val skuDetails = PublishSubject.create<SkuDetails>()
    private val successPurchases = PublishSubject.create<List<Purchase>>()

    override val isEnabled: Boolean
        get() = true

    /**
     * The single outlet for every outcome, from Initiated, Restored, Purchased, Cancelled and
     * Failed to Consumed. Because it is a PublishSubject, statuses emitted while nothing is
     * subscribed are lost.
     */
    override val purchaseStatus = PublishSubject.create<BillingPurchasesStatus>()

    /**
     * An OK result with null purchases becomes an empty list, which matches nothing in the success
     * join, so no status is emitted for it.
     */
    private val purchaseUpdateListener = PurchasesUpdatedListener { result, purchases ->
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> successPurchases.onNext(purchases ?: emptyList())
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> purchaseStatus.onNext(BillingPurchasesStatus.Failed.Disconnected)
            BillingClient.BillingResponseCode.USER_CANCELED -> purchaseStatus.onNext(BillingPurchasesStatus.Cancelled)
            else -> {
                logMessage { "onPurchasesUpdated: ${result.debugMessage} responseCode: ${result.responseCode}, purchases: $purchases" }
                purchaseStatus.onNext(BillingPurchasesStatus.Failed.Generic)
            }
        }
    }

    private val billingStateListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            // Any non-OK setup result becomes Error, which the reconnect loop ignores because it
            // only reacts to Disconnected.
            billingState.onNext(
                if (result.responseCode == BillingClient.BillingResponseCode.OK) BillingState.Connected
                else BillingState.Error
            )
        }

        override fun onBillingServiceDisconnected() {
            billingState.onNext(BillingState.Disconnected)
        }
    }

    /**
     * Kotlin runs property initializers in order, so purchaseUpdateListener must stay declared
     * above this line or it would still be null when passed to the builder.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(purchaseUpdateListener)
        .enablePendingPurchases()
        .build()

    init {
        // Connect at start, then reconnect 10 seconds after each disconnect, at most 10 attempts in total
        disposables += billingState
            .distinctUntilChanged()
            .filter { it == BillingState.Disconnected }
            .delay(10, TimeUnit.SECONDS)
            .startWith(BillingState.Disconnected)
            .take(10)
            .subscribeNoErrors {
                // Connecting is pushed before startConnection so that waiters, which skip
                // Connecting, block until the setup callback reports a real state.
                billingState.onNext(BillingState.Connecting)
                billingClient.startConnection(billingStateListener)
            }

        // Each new request replaces the previous one through switchMap, which cancels an older
        // request that is still waiting or in flight. The first state that is not Connecting
        // decides the outcome: Connected proceeds, while Disconnected or Error becomes
        // Failed.Disconnected.
        disposables += request
            .switchMap { request ->
                billingState
                    .filter { it != BillingState.Connecting }
                    .map { request to it }
                    .take(1)
            }
            .switchMap { (request, state) ->
                when (state) {
                    BillingState.Connected -> makePurchase(request)
                        .onErrorReturn {
                            // BillingError.Failed, and any other error, maps to Failed.Generic, so
                            // the stream feeding purchaseStatus never errors.
                            when (it) {
                                is BillingError.Disconnected -> BillingPurchasesStatus.Failed.Disconnected
                                else -> BillingPurchasesStatus.Failed.Generic
                            }
                        }
                    else -> Observable.just(BillingPurchasesStatus.Failed.Disconnected)
                }
            }
            .subscribeNoErrors(purchaseStatus)

        // Emits only when the listener reports purchases, and only after skuDetails and request
        // have each emitted at least once.
        disposables += successPurchases
            .withLatestFrom(skuDetails, request)
            .subscribeNoErrors { (purchases, skuDetails, request) ->
                val purchase = purchases.firstOrNull { it.skus.any { request.sku == it} and (skuDetails.sku == request.sku) }
                    ?.let(::mapToPurchaseData)
                if (purchase != null) purchaseStatus.onNext(
                        BillingPurchasesStatus.Success.Purchased(
                            purchase,
                            skuDetails.priceAmountMicros / 1_000_000.0,
                            skuDetails.priceCurrencyCode,
                            request.bundleId,
                            request.paymentFrequency,
                            request
                        )
                    )
            }
    }

    private fun makePurchase(request: PurchaseService.PurchaseRequest): Observable<BillingPurchasesStatus> {
        // One-time frequency maps to INAPP and anything else to SUBS; the same type is used both
        // to look up owned items and to fetch SKU details.
        val skuType = getItemType(request.paymentFrequency)

        return queryPurchase(skuType)
            .flatMap {
                // An owned item with the same SKU is restored instead of bought again.
                // queryPurchase has already dropped purchases that carry several SKUs.
                val purchase = it.firstOrNull { it.sku == request.sku }
                if (purchase == null) {
                    buyPurchase(skuType, request)
                } else {
                    restorePurchase(request, purchase)
                }
            }.toObservable()
    }

    /**
     * Initiated only means the purchase screen was shown; the final result comes later through
     * purchaseUpdateListener.
     */
    private fun buyPurchase(skuType: String, request: PurchaseService.PurchaseRequest): Single<BillingPurchasesStatus> =
        getSkuDetails(skuType, request.sku)
            .doOnSuccess { skuDetails.onNext(it) }
            .flatMap {
                val flowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(request.bundleId)
                    .setSkuDetails(it)
                    .build()
                logMessage { "purchaseSubscription: start to show subscription screen" }

                val result =
                    billingClient.launchBillingFlow(request.activity.activity, flowParams)
                logMessage { "launchBillingFlow: ${result.debugMessage} responseCode: ${result.responseCode}" }
                when (result.responseCode) {
                    BillingClient.BillingResponseCode.OK -> Single.just(
                        BillingPurchasesStatus.Initiated(
                            it.priceAmountMicros / 1_000_000.0,
                            it.priceCurrencyCode,
                            request.bundleId,
                            request.paymentFrequency
                        )
                    )
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> Single.error(
                        BillingError.Disconnected
                    )
                    else -> Single.error(BillingError.Failed)
                }
            }

    private fun getSkuDetails(skuType: String, skuId: String): Single<SkuDetails> =
        Single.create<SkuDetails> { emitter ->
            val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(listOf(skuId))
                .build()

            // Only one SKU is requested, so only the first entry is used; an OK response with no
            // details still fails with Failed.
            billingClient.querySkuDetailsAsync(skuDetailsParams) { result, skuDetails ->
                when (result.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        val skuDetail = skuDetails?.firstOrNull()
                        if (skuDetail != null) {
                            emitter.onSuccess(skuDetail)
                        } else {
                            emitter.onError(BillingError.Failed)
                        }
                    }
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> emitter.onError(
                        BillingError.Disconnected
                    )
                    else -> emitter.onError(BillingError.Failed)
                }
            }
        }

    private fun restorePurchase(
        request: PurchaseService.PurchaseRequest,
        it: PurchaseData
    ): Single<BillingPurchasesStatus> =
        Single.just(BillingPurchasesStatus.Success.Restored(
            it, request.bundleId, request.paymentFrequency, request
        ))

    /**
     * Returns nothing; the outcome is delivered on purchaseStatus.
     */
    override fun purchase(request: PurchaseService.PurchaseRequest) = this.request.onNext(request)

    /**
     * Checks the network first, and a failing connectivity check counts as offline. It then waits
     * for a settled billing state and queries both subscriptions and one-time items, with
     * subscriptions first in the combined list.
     */
    override fun getPurchases(): Single<List<PurchaseData>> =
        networkConnectionSource.isConnected()
            .firstOrError()
            .onErrorReturn { false }
            .flatMap {
                if (it) {
                    billingState
                        .filter { it != BillingState.Connecting }
                        .map { it == BillingState.Connected }
                        .take(1)
                        .single(false)
                        .flatMap {
                            if (it) {
                                // zip fails as a whole if either query fails, so a partial list is
                                // never returned.
                                Singles.zip(
                                    queryPurchase(BillingClient.SkuType.SUBS),
                                    queryPurchase(BillingClient.SkuType.INAPP)
                                ) { subscriptions, inApp -> subscriptions + inApp }
                            } else {
                                Single.error(BillingError.Disconnected)
                            }
                        }
                } else {
                    Single.error(BillingError.Disconnected)
                }
            }

    /**
     * Fire and forget: the response code is only logged, and no status is emitted.
     */
    override fun acknowledgePurchase(token: String) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(token)
            .build()

        billingClient.acknowledgePurchase(params) {
            logMessage { "acknowledgePurchase, response code: ${it.responseCode}" }
        }
    }

    override fun consumePurchase(token: String) {
        billingClient.consumeAsync(ConsumeParams.newBuilder()
            .setPurchaseToken(token)
            .build()) { res, _ ->
            logMessage { "consumePurchase, response code: ${res.responseCode}" }
            // ITEM_ALREADY_OWNED is also reported as consumed; any other code emits nothing.
            if (res.responseCode == BillingClient.BillingResponseCode.OK || res.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                purchaseStatus.onNext(BillingPurchasesStatus.Consumed(token))
            }
        }
    }

    /**
     * Products without an extractable price are left out of the map. A non-OK response yields an
     * empty map instead of an error.
     */
    override fun getProductsPrice(productType: String, productsId: List<String>): Single<Map<String, String>> {
        val products = productsId.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(productType)
                .build()
        }

        val productParams = QueryProductDetailsParams.newBuilder().setProductList(products).build()

        return Single.create<Map<String, String>> { emitter ->
            billingClient.queryProductDetailsAsync(productParams) { response, productDetailsList ->
                if (response.responseCode == BillingClient.BillingResponseCode.OK) {
                    val result = mutableMapOf<String, String>()

                    productDetailsList.forEach {
                        extractPrice(it)?.let { price ->
                            result[it.productId] = price
                        }
                    }

                    emitter.onSuccess(result)
                } else {
                    emitter.onSuccess(emptyMap())
                }
            }
        }.onErrorReturn { emptyMap() }
    }

    private fun extractPrice(product: ProductDetails): String? {
        return when (product.productType) {
            BillingClient.ProductType.SUBS -> {
                val offers = product.subscriptionOfferDetails ?: return null
                if (offers.isEmpty()) {
                    return null
                }
                // Takes the first offer with a null offerId and returns the formatted price of its
                // first pricing phase; if every offer has an offerId, the result is null.
                offers.firstOrNull { !it.isDiscounted() }?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
            }
            BillingClient.ProductType.INAPP -> product.oneTimePurchaseOfferDetails?.formattedPrice
            else -> null
        }
    }

    /**
     * Singleton objects extend Throwable, so onErrorReturn can tell Disconnected from Failed by
     * type.
     */
    sealed class BillingError : Throwable() {
        object Disconnected : BillingError()
        object Failed : BillingError()
    }

    private enum class BillingState {
        Connected, Disconnected, Connecting, Error
    }

    /**
     * Keeps only the first SKU of the purchase.
     */
    private fun mapToPurchaseData(purchase: Purchase): PurchaseData =
        PurchaseData(purchase.skus.first(), purchase.originalJson, purchase.signature, purchase.purchaseToken, purchase.isAcknowledged)

    private fun queryPurchase(type: String) =
        Single.create<List<PurchaseData?>> { emitter ->
            billingClient.queryPurchasesAsync(type) { result, purchases ->
                logMessage { "queryPurchase for type: $type, response code: ${result.responseCode}, message: ${result.debugMessage}" }

                when (result.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        emitter.onSuccess(
                            purchases.map {
                                // Purchases with more than one SKU are reported to Crashlytics and
                                // replaced by null, and the mapNotNull below then removes them.
                                if (it.skus.size > 1) {
                                    FirebaseCrashlytics.getInstance().recordException(
                                        unsupportedSkusAmount(it)
                                    )
                                    null
                                } else {
                                    mapToPurchaseData(it)
                                }
                            }
                        )
                    }
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> emitter.onError(
                        BillingError.Disconnected
                    )
                    else -> emitter.onError(BillingError.Failed)
                }
            }
        }
            .map { purchases -> purchases.mapNotNull { it } }

    private fun getItemType(paymentFrequency: String) =
        if (Subscription.FREQ_ONE_TIME == paymentFrequency) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS

    companion object {
        /**
         * The message embeds the purchase's own string form.
         */
        fun unsupportedSkusAmount(purchase: Purchase): Throwable =
            Throwable("$purchase. More then 1 sku were passed, skipping this purchase.")
    }
}

// Logs the message at debug level (3) only when that level is enabled
private inline fun logMessage(message: () -> String) {
    // Because the function is inline, the message lambda runs only inside this check, so building
    // the string costs nothing when debug logging is off.
    if (Log.level <= 3) {
        Log.log(3, "message" to message())
    }
}

/**
 * Any offer carrying an offerId is treated as discounted, so extractPrice prefers offers whose
 * offerId is null.
 */
fun ProductDetails.SubscriptionOfferDetails.isDiscounted() = offerId != null
