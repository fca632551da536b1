/*
 * Describes a billing backend. Price and purchase queries return Singles, the purchase, consume
 * and acknowledge calls return nothing, and purchaseStatus streams BillingPurchasesStatus events.
 */
package co.cytero.core.billing

import co.cytero.videoapp.services.purchase.PurchaseService

import io.reactivex.Observable
import io.reactivex.Single

interface Billing {
    val isEnabled: Boolean
    val purchaseStatus: Observable<BillingPurchasesStatus>

    fun getProductsPrice(productType: String, productsId: List<String>): Single<Map<String, String>>

    fun getPurchases(): Single<List<PurchaseData>>

    fun consumePurchase(token: String)

    fun acknowledgePurchase(token: String)

    fun purchase(request: PurchaseService.PurchaseRequest)
}
