/*
 * Serves subscription data from the API client, a bundle cache and the billing client. Subscribe,
 * unsubscribe and available-plan requests are subscribed on the IO scheduler. Purchased bundles
 * are gathered by recursive paging. Plan lists pass through fillPriceFromBilling, which groups
 * products by type, asks billing once per type and merges the returned prices into the plans.
 */
package co.cytero.common.data.subscription

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.PurchasedSubscription
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.request.UnsubscribeRequest
import co.cytero.core.api.model.response.PurchasedBundlesResponse
import co.cytero.core.api.model.response.SubscribeResponse
import co.cytero.core.billing.Billing
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R
import co.cytero.videoapp.api.CyteroApi
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class SubscriptionRepository(
    private val mCyteroApi: CyteroApi,
    private val cacheRepository: ICacheRepository,
    private val billing: Billing,
    private val stringResources: StringResources
) : ISubscriptionRepository {

    override fun subscribe(receiptRequest: ReceiptRequest): Single<SubscribeResponse> {
        return mCyteroApi.subscribe(receiptRequest)
            .subscribeOn(Schedulers.io())
    }

    override fun unsubscribe(purchaseId: String): Single<Any> {
        return mCyteroApi.unsubscribe(UnsubscribeRequest(purchaseId))
            .subscribeOn(Schedulers.io())
    }

    override fun getPurchasedBundles(): Single<List<PurchasedSubscription>> {
        return fetchPurchasedBundles().map { it.items ?: emptyList() }
    }

    // Requests pages one after another until all items reported by the server are collected.
    internal fun fetchPurchasedBundles(
        page: Int = 0,
        items: List<PurchasedSubscription> = emptyList(),
    ): Single<PurchasedBundlesResponse> {
        return mCyteroApi.getPurchasedBundles(page)
            .flatMap {
                // Paging continues while the items collected so far stay below totalItems. For
                // example, with totalItems 25 and pages of 10, 10 and 5, it requests pages 0, 1
                // and 2 and then stops with 25 items.
                if ((it.items?.size ?: 0) + items.size < it.totalItems) {
                    // Each new page goes in front of the earlier ones, so the final list runs from
                    // the last page back to the first.
                    fetchPurchasedBundles(page + 1, it.items.orEmpty() + items)
                } else {
                    Single.just(PurchasedBundlesResponse(it.totalItems, it.items.orEmpty() + items))
                }
            }
    }

    override fun getNonPurchasedSubscriptions(coupon: String?): Single<List<Subscription>> {
        // A null or empty coupon falls back to the coupon-free request.
        return if (coupon.isNullOrEmpty()) {
            mCyteroApi.getNonPurchasedSubscriptions()
        } else {
            mCyteroApi.getNonPurchasedSubscriptionsForCoupon(coupon)
        }
            .map { it.filterNotNull() }
            .flatMap { fillPriceFromBilling(it) }
            .subscribeOn(Schedulers.io())
    }

    override fun getBundles(): Single<List<Subscription>> {
        // A cached list is returned as it is, with no network or billing call. The cache is filled
        // only after a successful fetch and pricing.
        return cacheRepository.getBundles()?.let {
            Single.just(it)
        } ?: mCyteroApi.getBundles()
            .map { it.filterNotNull() }
            .flatMap { fillPriceFromBilling(it) }
            .doOnSuccess { cacheRepository.setBundles(it) }
    }

    internal fun fillPriceFromBilling(bundles: List<Subscription>): Single<List<Subscription>> {
        // An empty list skips billing and is returned unchanged.
        if (bundles.isEmpty()) return Single.just(bundles)
        val products = buildProducts(bundles)
        // There is one billing request per product type, so an "inapp" plan and a "subs" plan give
        // two requests.
        val priceSources = products.map { (productType, productIds) ->
            billing.getProductsPrice(productType, productIds)
        }
        return zipPrices(priceSources).map { prices ->
            bundles.map {
                // Annual plans get their annualPrice replaced and other plans their price. A
                // product that billing did not price keeps the server value, passed through the
                // USD format.
                if (it.planType == Subscription.PLAN_ANNUAL) {
                    it.copy(annualPrice = prices[it.productId] ?: formatPrice(it.annualPrice))
                } else {
                    it.copy(price = prices[it.productId] ?: formatPrice(it.price))
                }
            }
        }
    }

    internal fun formatPrice(price: String?): String {
        // A null price is formatted as an empty string.
        return stringResources.getString(R.string.usd_format, price ?: "")
    }

    private fun zipPrices(priceSources: List<Single<Map<String, String>>>): Single<Map<String, String>> {
        return Single.zip(priceSources) { list ->
            mutableMapOf<String, String>()
                .apply { list.mapNotNull { it as? Map<String, String> }.forEach { putAll(it) } }
        }
    }

    private fun buildProducts(subscriptions: List<Subscription>): Map<String, List<String>> {
        return subscriptions
            .groupBy { it.productType }
            .mapValues { it.value.map { subscription -> subscription.productId } }
    }
}
