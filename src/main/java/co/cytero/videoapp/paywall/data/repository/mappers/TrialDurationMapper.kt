/*
 * Builds a TrialDuration from the DTO's trial length and unit, passing both values through
 * unchanged with no validation or conversion.
 */
package co.cytero.videoapp.paywall.data.repository.mappers

import co.cytero.common.patterns.Mapper
import co.cytero.videoapp.paywall.domain.entities.TrialDuration
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto

class TrialDurationMapper : Mapper<SubscriptionDto, TrialDuration> {
    override fun map(from: SubscriptionDto): TrialDuration =
        TrialDuration(from.trialDuration, from.trialDurationUnit)
}
