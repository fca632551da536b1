/*
 * Converts one core Subscription into a SubscriptionDto field by field.
 */
package co.cytero.di.dependencies.paywall.services.mappers

import co.cytero.common.patterns.Mapper
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto

class SubscriptionMapper: Mapper<co.cytero.core.api.model.Subscription, SubscriptionDto> {
    /**
     * description, price, annualPrice and trialDurationUnit fall back to "" when null, so a
     * subscription with no price maps to price "". The other fields are copied as they are.
     */
    override fun map(from: co.cytero.core.api.model.Subscription): SubscriptionDto =
        SubscriptionDto(
            id = from.id,
            productId = from.productId,
            title = from.title,
            description = from?.description ?: "",
            price = from?.price ?: "",
            annualPrice = from?.annualPrice ?: "",
            trialDuration = from.trialDuration,
            trialDurationUnit = from?.trialDurationUnit ?: "",
            planType = from.planType,
            paymentFrequency = from.paymentFrequency
        )
}
