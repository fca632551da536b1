/*
 * Declares subscription data operations as RxJava Singles: sending a purchase receipt, cancelling
 * by purchase ID, and loading purchased bundles, the available subscriptions (optionally for a
 * coupon) and all bundles.
 */
package co.cytero.common.data.subscription

import co.cytero.core.api.model.PurchasedSubscription
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.response.SubscribeResponse
import io.reactivex.Single

interface ISubscriptionRepository {
	fun subscribe(receiptRequest: ReceiptRequest): Single<SubscribeResponse>
	fun unsubscribe(purchaseId: String): Single<Any>
	fun getPurchasedBundles(): Single<List<PurchasedSubscription>>
	fun getNonPurchasedSubscriptions(coupon: String?): Single<List<Subscription>>
	fun getBundles(): Single<List<Subscription>>
}
