/*
 * Converts a whole list of SubscriptionDto by applying the injected single-item mapper to each
 * element in turn, keeping order; an empty list yields an empty list.
 */
package co.cytero.videoapp.paywall.data.repository.mappers

import co.cytero.common.patterns.Mapper
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto

class SubscriptionsDtoMapper(private val subscriptionDtoMapper: Mapper<SubscriptionDto, PayWallSubscription>) :
    Mapper<List<SubscriptionDto>, List<PayWallSubscription>> {
    override fun map(from: List<SubscriptionDto>): List<PayWallSubscription> {
        return from.map { subscriptionDtoMapper.map(it) }
    }
}
