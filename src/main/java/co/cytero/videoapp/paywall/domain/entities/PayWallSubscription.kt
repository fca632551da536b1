package co.cytero.videoapp.paywall.domain.entities

/**
 * A subscription the paywall can sell. price is the monthly or one-time price, annualPrice that of
 * an annual plan; planType is "MONTHLY", "ANNUAL" or "ONE_TIME".
 */
data class PayWallSubscription(
    val id: String,
    val productId: String,
    val price: String,
    val annualPrice: String,
    val planType: String,
    val paymentFrequency: String,
    val trialDuration: TrialDuration
)
