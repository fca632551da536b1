/*
 * Converts one network SubscriptionDto into a domain PayWallSubscription, copying fields straight
 * across and handing the trial length to the injected trial-duration mapper.
 */
package co.cytero.videoapp.paywall.data.repository.mappers

import co.cytero.common.patterns.Mapper
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription
import co.cytero.videoapp.paywall.domain.entities.TrialDuration
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto

class SubscriptionDtoMapper(private val trialDurationMapper: Mapper<SubscriptionDto, TrialDuration>) :
    Mapper<SubscriptionDto, PayWallSubscription> {
    override fun map(from: SubscriptionDto): PayWallSubscription {
        // Arguments are positional, so their order must match the PayWallSubscription
        // constructor's parameter order.
        return PayWallSubscription(
            from.id,
            from.productId,
            from.price,
            from.annualPrice,
            from.planType,
            from.paymentFrequency,
            trialDurationMapper.map(from)
        )
    }
}
