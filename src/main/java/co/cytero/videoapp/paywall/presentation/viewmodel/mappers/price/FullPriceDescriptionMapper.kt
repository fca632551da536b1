/*
 * Builds the price description for a subscription without a trial, choosing the format by the
 * planType string. One-time plans show only the price, while monthly and annual plans add a
 * per-period suffix taken from another resource.
 */
package co.cytero.videoapp.paywall.presentation.viewmodel.mappers.price

import co.cytero.common.patterns.Mapper
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R
import co.cytero.videoapp.paywall.domain.entities.PayWallSubscription

class FullPriceDescriptionMapper(
        private val stringResources: StringResources
) : Mapper<PayWallSubscription, String> {
    override fun map(from: PayWallSubscription): String =
            when (from.planType) {
                "ONE_TIME" -> stringResources.getString(R.string.pay_wall_price_no_trial_one_time_format, from.price)
                "MONTHLY" -> stringResources.getString(R.string.pay_wall_price_no_trial_format, from.price, stringResources.getString(R.string.per_month))
                "ANNUAL" -> stringResources.getString(R.string.pay_wall_price_no_trial_format, from.annualPrice, stringResources.getString(R.string.per_year))
                else -> ""
            }
}
