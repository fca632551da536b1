/*
 * Lifts a single-Subscription mapper to whole lists.
 */
package co.cytero.di.dependencies.paywall.services.mappers

import co.cytero.common.patterns.Mapper
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto

class SubscriptionsMapper(private val subscriptionMapper: Mapper<co.cytero.core.api.model.Subscription, SubscriptionDto>):
    Mapper<List<co.cytero.core.api.model.Subscription>, List<SubscriptionDto>> {
    /**
     * Maps each element in order, so the output keeps the input's size and order, and an empty
     * list gives an empty one.
     */
    override fun map(from: List<co.cytero.core.api.model.Subscription>): List<SubscriptionDto> =
        from.map(subscriptionMapper::map)
}
