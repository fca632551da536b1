/*
 * Answers whether the user owns ad-free access: Impl checks the purchased bundles from the
 * subscription repository for one of type DISABLE_ADS.
 */
package tv.powr.adsFree.data

import co.cytero.common.data.subscription.ISubscriptionRepository
import io.reactivex.Single

interface AdsFreeAccessProvider {
    fun hasAdsFreeAccess(): Single<Boolean>

    class Impl(
        private val subscriptionRepository: ISubscriptionRepository
    ) : AdsFreeAccessProvider {

        override fun hasAdsFreeAccess(): Single<Boolean> {
            // An empty bundle list yields false, and an error from the repository Single passes
            // through map unchanged.
            return subscriptionRepository.getPurchasedBundles().map { purchasedBundles ->
                purchasedBundles.any { item ->
                    item.type == "DISABLE_ADS"
                }
            }
        }
    }
}
