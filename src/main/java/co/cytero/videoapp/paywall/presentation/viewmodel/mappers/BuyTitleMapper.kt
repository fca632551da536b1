/*
 * Picks the buy-button string resource for a paywall subscription: one resource when its trial
 * duration unit is non-empty, another otherwise.
 */
package co.cytero.videoapp.paywall.presentation.viewmodel.mappers

import co.cytero.common.patterns.Mapper
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription

class BuyTitleMapper(private val stringResources: StringResources) : Mapper<PayWallSubscription, String> {
    override fun map(from: PayWallSubscription): String {
        // Only the unit is tested here, and trialDuration.value is never read.
        return if (from.trialDuration.unit.isNotEmpty())
            stringResources.getString(R.string.pay_wall_subscribe_with_trial_button)
        else
            stringResources.getString(R.string.pay_wall_subscribe_no_trial_button)
    }
}
