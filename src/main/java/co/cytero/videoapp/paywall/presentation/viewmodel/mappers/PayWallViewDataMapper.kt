/*
 * Builds the paywall's view data from subscription info by handing each field to an injected
 * mapper. The price text and buy label both come from the subscription, the perk statuses come
 * from the perk list, and the title passes through unchanged.
 */
package co.cytero.videoapp.paywall.presentation.viewmodel.mappers

import co.cytero.common.patterns.Mapper
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscriptionInfo
import co.cytero.videoapp.paywall.domain.entities.Perk
import co.cytero.videoapp.paywall.presentation.entities.PayWallViewData
import co.cytero.videoapp.paywall.presentation.entities.PerkStatus

class PayWallViewDataMapper(
        private val priceDescriptionMapper: Mapper<PayWallSubscription, String>,
        private val buyTitleMapper: Mapper<PayWallSubscription, String>,
        private val perkMapper: Mapper<List<Perk>, List<PerkStatus>>
) : Mapper<PayWallSubscriptionInfo, PayWallViewData> {
    override fun map(from: PayWallSubscriptionInfo): PayWallViewData {
        // The arguments are positional, so their order must match PayWallViewData's constructor.
        return PayWallViewData(
                from.title,
                priceDescriptionMapper.map(from.subscription),
                buyTitleMapper.map(from.subscription),
                perkMapper.map(from.perks))
    }
}
