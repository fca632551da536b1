/*
 * Exposes subscription bundles from the repository to the paywall as SubscriptionDto lists,
 * converting them with the injected list mapper.
 */
package co.cytero.di.dependencies.paywall.services

import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.patterns.Mapper
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.videoapp.paywall.expose.dependencies.network.ExternalSubscriptionApi
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto
import io.reactivex.Single

class SubscriptionApiImpl(
    private val subscriptionsRepo: ISubscriptionRepository,
    private val subscriptionsMapper: Mapper<List<co.cytero.core.api.model.Subscription>, List<SubscriptionDto>>,
    private val schedulers: SchedulersSet
) : ExternalSubscriptionApi {
    /**
     * getBundles is called at once on the caller's thread. subscribeOn only moves subscribing to
     * the returned Single onto the io scheduler.
     */
    override fun getSubscriptions(): Single<List<SubscriptionDto>> =
        subscriptionsRepo.getBundles().map { subscriptionsMapper.map(it) }
            .subscribeOn(schedulers.io)
}
