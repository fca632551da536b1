package co.cytero.videoapp.paywall.domain.entities

/**
 * What the paywall shows: the funnel's title, the perks in display order and the subscription
 * it sells.
 */
data class PayWallSubscriptionInfo(
    val title: String,
    val perks: List<Perk>,
    val subscription: PayWallSubscription
)
