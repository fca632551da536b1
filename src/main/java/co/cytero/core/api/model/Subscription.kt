package co.cytero.core.api.model

import java.io.Serializable

/**
 * A bundle the user can buy, as SubscriptionDeserializer reads it for this app's platform:
 * `{_id, name, description, enabled, appPlatforms{<platform>{productId}},
 * bundlePaymentPlan{planType, plans[{type}]}, discountedPrice|amount,
 * discountedAnnualPrice|amountAnnual, trialPeriod, trialDuration, trialDurationUnit, channels[],
 * type}`.
 */
data class Subscription(
    val id: String,
    /** The store's product id of the bundle on this platform. */
    val sku: String,
    val name: String,
    val description: String?,
    /** Price of a monthly or one-time plan, as text. */
    val price: String?,
    /** Price of an annual plan, as text. */
    val annualPrice: String?,
    /** Length of the free trial in trialDurationUnit units; 0 without a trial. */
    val trialDuration: Int,
    val trialDurationUnit: String?,
    /** How the bundle is paid: FREQ_ONE_TIME or FREQ_RECURRING. */
    val paymentFrequency: String,
    /** The plan's period: PLAN_MONTHLY, PLAN_ANNUAL or PLAN_ONE_TIME. */
    val paymentFrequencyType: String,
    /** Codes of the channels the bundle opens. */
    val channels: List<String>?,
    /** Kind of bundle, e.g. "PRODUCT" or "DISABLE_ADS"; "UNKNOWN" when not given. */
    val type: String
) : Serializable {

    val productId: String
        get() = sku

    val title: String
        get() = name

    val planType: String
        get() = paymentFrequencyType

    companion object {
        const val FREQ_ONE_TIME = "ONE_TIME"
        const val FREQ_RECURRING = "RECURRING"

        const val PLAN_MONTHLY = "MONTHLY"
        const val PLAN_ANNUAL = "ANNUAL"
        const val PLAN_ONE_TIME = "ONE_TIME"
    }
}
