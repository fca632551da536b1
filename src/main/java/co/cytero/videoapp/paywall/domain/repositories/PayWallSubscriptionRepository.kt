package co.cytero.videoapp.paywall.domain.repositories

import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription
import io.reactivex.Single

interface PayWallSubscriptionRepository {

    /**
     * The subscriptions on sale, in the order the back end lists them.
     */
    fun getSubscriptions(): Single<List<PayWallSubscription>>
}
