/*
 * Defines the paywall's domain contract: a stream of purchase status updates, a lookup of the
 * subscription offer to show, and starting a purchase from an activity.
 */
package co.cytero.videoapp.paywall.domain.interactor

import co.cytero.core.util.ActivityHolder
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscriptionInfo
import co.cytero.videoapp.services.purchase.PurchaseService
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable

interface PayWallInteractor {

    val purchaseStatus: Observable<PurchaseService.PurchaseStatus>
    fun getSubscription(): Maybe<PayWallSubscriptionInfo>
    fun purchase(activity: ActivityHolder): Completable

}
