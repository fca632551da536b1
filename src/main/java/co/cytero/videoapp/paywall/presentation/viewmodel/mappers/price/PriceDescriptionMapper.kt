/*
 * Sends a subscription to the trial or the full-price description mapper. It uses the same
 * non-empty trial-unit test as the buy-title mapper, so the price text and the button label follow
 * the same branch.
 */
package co.cytero.videoapp.paywall.presentation.viewmodel.mappers.price

import co.cytero.common.patterns.Mapper
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription

class PriceDescriptionMapper(
        private val trialMapper: Mapper<PayWallSubscription, String>,
        private val fullPriceMapper: Mapper<PayWallSubscription, String>
) : Mapper<PayWallSubscription, String> {
    override fun map(from: PayWallSubscription): String =
            if (from.trialDuration.unit.isNotEmpty()) trialMapper.map(from) else fullPriceMapper.map(from)
}
