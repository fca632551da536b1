/*
 * Builds the price description for a subscription with a trial. It follows the full-price mapper,
 * but trialDuration.value comes first in the format arguments, then the price and, for monthly and
 * annual plans, a per-period suffix.
 */
package co.cytero.videoapp.paywall.presentation.viewmodel.mappers.price

import co.cytero.common.patterns.Mapper
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription

class TrialPriceDescriptionMapper(
        private val stringResources: StringResources
) : Mapper<PayWallSubscription, String> {
    override fun map(from: PayWallSubscription): String =
            when (from.planType) {
                "ONE_TIME" -> stringResources.getString(R.string.pay_wall_price_with_trial_one_time_format, from.trialDuration.value, from.price)
                "MONTHLY" -> stringResources.getString(R.string.pay_wall_price_with_trial_format, from.trialDuration.value, from.price, stringResources.getString(R.string.per_month))
                "ANNUAL" -> stringResources.getString(R.string.pay_wall_price_with_trial_format, from.trialDuration.value, from.annualPrice, stringResources.getString(R.string.per_year))
                else -> ""
            }
}
