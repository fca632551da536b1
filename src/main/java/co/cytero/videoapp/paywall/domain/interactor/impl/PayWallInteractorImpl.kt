/*
 * Builds the paywall offer and starts purchases by picking the one subscription whose id equals
 * the funnel's bundle id from the repository's list. getSubscription pairs that subscription with
 * perks from PerksService and the funnel's title, and purchase reuses the same lookup. Purchase
 * status is passed through from PurchaseService unchanged.
 */
package co.cytero.videoapp.paywall.domain.interactor.impl

import co.cytero.core.util.ActivityHolder
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscriptionInfo
import co.cytero.videoapp.paywall.domain.interactor.PayWallInteractor
import co.cytero.videoapp.paywall.domain.repositories.PayWallSubscriptionRepository
import co.cytero.videoapp.paywall.domain.services.PerksService
import co.cytero.videoapp.paywall.expose.dependencies.services.ExternalFunnelProvider
import co.cytero.videoapp.services.purchase.PurchaseService
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable

internal class PayWallInteractorImpl(
    private val subscriptionRepository: PayWallSubscriptionRepository,
    private val perksService: PerksService,
    private val purchaseService: PurchaseService,
    private val funnelProvider: ExternalFunnelProvider
) : PayWallInteractor {

    /**
     * Same stream as the purchase service's status, with no mapping or caching added here.
     */
    override val purchaseStatus: Observable<PurchaseService.PurchaseStatus> = purchaseService.status

    /**
     * The trial duration and the funnel's perk texts go to PerksService, and its Single is turned
     * back into a Maybe. The chain stays a Maybe, so it still never emits when no subscription
     * matches.
     */
    override fun getSubscription(): Maybe<PayWallSubscriptionInfo> {
        return getMatchedFunnelSubscription()
            .flatMap { subscription ->
                perksService
                    .createPerks(subscription.trialDuration, funnelProvider.perks)
                    .map { perks ->
                        PayWallSubscriptionInfo(
                            funnelProvider.title,
                            perks,
                            subscription
                        )
                    }
                    .toMaybe()
            }
    }

    // Emits the subscription whose id matches the funnel's bundle id; never terminates if none matches.
    private fun getMatchedFunnelSubscription(): Maybe<PayWallSubscription> {
        return subscriptionRepository.getSubscriptions()
            .flatMapMaybe {
                // With duplicate ids, the first match in list order is taken.
                val subscription = it.firstOrNull { subscription ->
                    subscription.id == funnelProvider.bundleId
                }
                if (subscription != null) {
                    Maybe.just(subscription)
                } else {
                    Maybe.never()
                }
            }
    }

    /**
     * Completes once the matched subscription is found; without a match, the returned Completable
     * never completes.
     */
    override fun purchase(activity: ActivityHolder): Completable {
        return getMatchedFunnelSubscription()
            .flatMapCompletable { subscription ->
                if (subscription.paymentFrequency.isNotEmpty()) {
                    purchaseService.purchaseItem(
                        PurchaseService.PurchaseRequest.NonConsumable(
                            activity,
                            subscription.productId,
                            subscription.id,
                            subscription.paymentFrequency
                        )
                    )
                }
                Completable.complete()
            }
    }

}
