/*
 * Serves subscriptions from storage first. Stored subscription DTOs are returned when any exist;
 * otherwise they are fetched from the API and saved to storage. Either list is then mapped to
 * PayWallSubscription objects.
 */
package co.cytero.videoapp.paywall.data.repository

import co.cytero.common.patterns.Mapper
import co.cytero.common.patterns.Storage
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription
import co.cytero.videoapp.paywall.domain.repositories.PayWallSubscriptionRepository
import co.cytero.videoapp.paywall.expose.dependencies.network.ExternalSubscriptionApi
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto
import io.reactivex.Single

class PayWallSubscriptionRepositoryImpl(
    private val subscriptionApi: ExternalSubscriptionApi,
    private val subscriptionStorage: Storage<String, SubscriptionDto>,
    private val subscriptionsMapper: Mapper<List<SubscriptionDto>, List<PayWallSubscription>>,
) : PayWallSubscriptionRepository {

    override fun getSubscriptions(): Single<List<PayWallSubscription>> {
        // defer re-reads storage each time the Single is subscribed to, not once when
        // getSubscriptions is called, so data saved by an earlier fetch is seen by later
        // subscriptions.
        return Single.defer {
            Single.just(subscriptionStorage.all.toList())
                .flatMap { list ->
                    if (list.isNotEmpty()) {
                        Single.just(list)
                    } else {
                        // Storage is written only after a successful response; an API error
                        // propagates and leaves storage unchanged.
                        subscriptionApi.getSubscriptions()
                            .doOnSuccess { subscriptionStorage += it }
                    }
                }
                .map { subscriptionsMapper.map(it) }
        }
    }
}
