/*
 * Carries one subscription plan as described by the network API; every field defaults to an empty
 * string or zero.
 */
package co.cytero.videoapp.paywall.expose.dependencies.network.entities

data class SubscriptionDto(
    val id: String = "",
    val productId: String = "",
    val title: String = "",
    val description: String = "",
    val price: String = "",
    val annualPrice: String = "",
    val trialDuration: Int = 0,
    val trialDurationUnit: String = "",
    val planType: String = "",
    val paymentFrequency: String = ""
)
