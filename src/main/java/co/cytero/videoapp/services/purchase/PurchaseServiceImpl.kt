/*
 * Connects the billing client's purchase status stream to the app. It re-publishes the initiated,
 * failed, cancelled and completed states on its own status subject, sends analytics, stores
 * consumable purchases against their video, and submits each successful purchase's receipt to the
 * subscription repository. Once the repository accepts a receipt, an unacknowledged purchase is
 * consumed or acknowledged and the lock icon service is notified. synchronizePurchases rebuilds
 * restore requests from billing purchases plus stored consumables, matches them to bundles by sku,
 * and submits them all. Every init subscription is added to the shared GlobalDisposable, so that
 * container decides when they end.
 */
package co.cytero.videoapp.services.purchase

import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.data.subscription.SubscriptionAction
import co.cytero.core.analytics.PurchaseAnalytics
import co.cytero.core.api.model.request.GatewayData
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.response.SubscribeResponse
import co.cytero.core.billing.Billing
import co.cytero.core.billing.BillingPurchasesStatus
import co.cytero.core.billing.PurchaseData
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.video.LockIconEnabledService
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.Singles
import co.cytero.extenstions.rx2.subscribeNoErrors

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.io.PrintWriter
import java.io.StringWriter

import tv.powr.logger.Log

class PurchaseServiceImpl(
    private val subscriptionRepository: ISubscriptionRepository,
    private val billing: Billing,
    private val consumablePurchasesStorage: ConsumablePurchasesStorage,
    private val disposables: GlobalDisposable,
    private val lockIconEnabledService: LockIconEnabledService,
    analytics: PurchaseAnalytics
) : PurchaseService {

    /**
     * A PublishSubject gives each subscriber only the statuses emitted after it subscribes; the
     * last status is not replayed.
     */
    override val status: PublishSubject<PurchaseService.PurchaseStatus> = PublishSubject.create()

    init {
        // doOnNext runs before the subscriber, so Initiated is published on status before the
        // analytics callback fires.
        disposables += billing.purchaseStatus
            .ofType(BillingPurchasesStatus.Initiated::class.java)
            .doOnNext { status.onNext(PurchaseService.PurchaseStatus.Initiated) }
            .subscribeNoErrors(initiatedAnalytics(analytics))

        // Purchased only feeds analytics here; the matching Completed status is published later,
        // by the receipt chain below.
        disposables += billing.purchaseStatus
            .ofType(BillingPurchasesStatus.Success.Purchased::class.java)
            .subscribeNoErrors(purchasedAnalytics(analytics))

        disposables += billing.purchaseStatus
            .ofType(BillingPurchasesStatus.Failed::class.java)
            .subscribeNoErrors { status.onNext(PurchaseService.PurchaseStatus.Failed) }

        disposables += billing.purchaseStatus
            .ofType(BillingPurchasesStatus.Cancelled::class.java)
            .subscribeNoErrors { status.onNext(PurchaseService.PurchaseStatus.Cancelled) }

        // Consumables are stored by token so that buildReceiptsToSynchronize can restore them
        // later and look up their video. This is a separate subscription from the submit chain
        // below.
        disposables += billing.purchaseStatus
            .ofType(BillingPurchasesStatus.Success::class.java)
            .subscribeNoErrors { newStatus ->
                when (val request = newStatus.request) {
                    is PurchaseService.PurchaseRequest.Consumable ->
                        consumablePurchasesStorage.store(
                            newStatus.data.token,
                            VideoId(request.videoId),
                            newStatus.data
                        )
                    is PurchaseService.PurchaseRequest.NonConsumable -> Unit
                }
            }

        // switchMap disposes the pending receipt submission when a newer Success arrives, so the
        // earlier purchase never publishes Completed and its doOnSuccess steps do not run.
        disposables += billing.purchaseStatus
            .ofType(BillingPurchasesStatus.Success::class.java)
            .switchMap {
                val syncPurchaseRequest = when (val request = it.request) {
                    is PurchaseService.PurchaseRequest.Consumable -> SyncPurchaseRequest.Consumable(
                        it.data,
                        it.bundleId,
                        it.paymentFrequency,
                        SubscriptionAction.Purchase,
                        VideoId(request.videoId)
                    )
                    is PurchaseService.PurchaseRequest.NonConsumable -> SyncPurchaseRequest.NonConsumable(
                        it.data,
                        it.bundleId,
                        it.paymentFrequency,
                        SubscriptionAction.Purchase
                    )
                }
                // Errors are mapped to false so the outer stream never terminates: Completed(true)
                // means the repository accepted the receipt, and Completed(false) means submission
                // failed.
                submitReceiptRequest(syncPurchaseRequest)
                    .map { true }
                    .onErrorReturn { false }
                    .toObservable()
            }.subscribeNoErrors { status.onNext(PurchaseService.PurchaseStatus.Completed(it)) }
    }

    /**
     * Each submission's error is swallowed, so one failed receipt does not stop the merge. The
     * lock icon update runs after all of them, even for an empty list. An error from getPurchases
     * or getBundles still fails the Completable and skips the update.
     */
    override fun synchronizePurchases(): Completable =
        buildReceiptsToSynchronize()
            .flatMapCompletable { requests ->
                if (requests.isEmpty()) {
                    Completable.complete()
                } else {
                    Completable.merge(
                        requests.map {
                            submitReceiptRequest(it)
                                .map { }
                                .onErrorReturn { }
                                .ignoreElement()
                        }
                    )
                }
            }.andThen(lockIconEnabledService.update())

    /**
     * Returns at once; the outcome arrives through billing.purchaseStatus and then on status.
     */
    override fun purchaseItem(request: PurchaseService.PurchaseRequest) {
        billing.purchase(request)
    }

    /**
     * Token order and duplicates are kept as the storage map holds them; the result is appended to
     * the billing purchases.
     */
    private fun restoreConsumablePurchases(): List<PurchaseData> {
        return consumablePurchasesStorage.purchasesDataByToken.values.toList()
    }

    /**
     * zip waits for both sources. Purchases whose sku matches no bundle productId are dropped, and
     * if two bundles share a productId, associateBy keeps the later one.
     */
    private fun buildReceiptsToSynchronize(): Single<List<SyncPurchaseRequest>> = Singles.zip(
        billing.getPurchases(),
        subscriptionRepository.getBundles()
    ) { purchases, bundles ->
        val bundlesMap = bundles.associateBy { it.productId }

        // A token present both in billing's list and in storage appears twice, so it produces two
        // requests.
        val allPurchases = purchases + restoreConsumablePurchases()
        val videoIdsByToken = consumablePurchasesStorage.videoIdsByToken

        allPurchases
            .mapNotNull { purchaseData ->
                bundlesMap[purchaseData.sku]?.let { bundle ->
                    if ("PRODUCT" == bundle.type) {
                        // A consumable is only synchronized when the video it was bought for is known
                        videoIdsByToken[purchaseData.token]
                            ?.let { videoId ->
                                SyncPurchaseRequest.Consumable(
                                    purchaseData,
                                    bundle.id,
                                    bundle.paymentFrequency,
                                    SubscriptionAction.Restore,
                                    videoId
                                )
                            }
                    } else {
                        // Any bundle type other than "PRODUCT" is restored as a non-consumable and
                        // needs no stored video.
                        SyncPurchaseRequest.NonConsumable(
                            purchaseData,
                            bundle.id,
                            bundle.paymentFrequency,
                            SubscriptionAction.Restore
                        )
                    }
                }
            }
    }

    /**
     * The consume/acknowledge step runs only after the repository accepts the receipt, and only
     * for unacknowledged data. The choice follows the request class, not the bundle type; for
     * example, an unacknowledged Consumable calls consumePurchase with its token.
     */
    private fun submitReceiptRequest(request: SyncPurchaseRequest): Single<SubscribeResponse> =
        subscriptionRepository.subscribe(request.toReceiptRequest())
            .doOnSuccess { response ->
                if (!request.data.isAcknowledged) {
                    if (request is SyncPurchaseRequest.Consumable) {
                        billing.consumePurchase(request.data.token)
                    } else {
                        billing.acknowledgePurchase(request.data.token)
                    }
                }
            }
            .doOnSuccess {
                // Runs for every accepted receipt, for new purchases and restores alike.
                lockIconEnabledService.notifyBundlePurchased()
                // The message string is only built when the logger level is at most 3.
                if (Log.level <= 3) {
                    Log.log(3, "message" to "Purchase has been synchronized: ${request.bundleId}")
                }
            }
            .doOnError {
                if (Log.level <= 6) {
                    // The stack trace is printed into a StringWriter through a PrintWriter and
                    // flushed before toString, so the logged text is complete.
                    val stacktrace = StringWriter().apply {
                        val writer = PrintWriter(this)
                        it.printStackTrace(writer)
                        writer.flush()
                    }.toString()
                    Log.log(
                        6,
                        "message" to "Purchase synchronization failed: ${request.bundleId}",
                        "stacktrace" to stacktrace
                    )
                }
            }

    /**
     * planType carries the bundle's paymentFrequency, and action tells the server whether this is
     * a Purchase or a Restore.
     */
    private sealed class SyncPurchaseRequest {
        abstract val data: PurchaseData
        abstract val bundleId: String
        abstract val planType: String
        abstract val action: SubscriptionAction
        abstract fun toReceiptRequest(): ReceiptRequest

        data class Consumable(
            override val data: PurchaseData,
            override val bundleId: String,
            override val planType: String,
            override val action: SubscriptionAction,
            val videoId: VideoId
        ) : SyncPurchaseRequest() {
            /**
             * Only the consumable request sends videoUid, taken from the stored or requested
             * VideoId.
             */
            override fun toReceiptRequest() = ReceiptRequest(
                bundleId = bundleId,
                planType = planType,
                gatewayData = GatewayData.from(data),
                videoUid = videoId.id,
                action = action.type
            )
        }

        data class NonConsumable(
            override val data: PurchaseData,
            override val bundleId: String,
            override val planType: String,
            override val action: SubscriptionAction
        ) : SyncPurchaseRequest() {
            /**
             * videoUid is omitted here, so ReceiptRequest's default value for it is used.
             */
            override fun toReceiptRequest() = ReceiptRequest(
                bundleId = bundleId,
                planType = planType,
                gatewayData = GatewayData.from(data),
                action = action.type
            )
        }
    }
}

/**
 * The method reference turns the analytics call into the subscriber lambda that subscribeNoErrors
 * expects.
 */
private fun initiatedAnalytics(analytics: PurchaseAnalytics): (BillingPurchasesStatus.Initiated) -> Unit =
    analytics::trackPurchaseInitiated

/**
 * Receives only Success.Purchased statuses, so other Success subtypes are not tracked as purchase
 * successes.
 */
private fun purchasedAnalytics(analytics: PurchaseAnalytics): (BillingPurchasesStatus.Success.Purchased) -> Unit =
    analytics::trackPurchaseSuccess
