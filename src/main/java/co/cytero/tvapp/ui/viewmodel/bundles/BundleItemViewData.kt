/*
 * Holds what the view shows for one bundle or product offer, built from a Subscription by the
 * companion's create, which derives the title, price and trial from the subscription and the
 * purchase flag. The price is a sealed choice of an amount with its billing period, an
 * already-purchased marker, or unavailable.
 */
package co.cytero.tvapp.ui.viewmodel.bundles

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Subscription
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.PlayableId
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata

data class BundleItemViewData(
    val title: String,
    val description: String?,
    val price: Price,
    val trial: Int?,
    val bundleId: BundleId,
    val subscription: Subscription,
    val selectedByDefault: Boolean,
    val isPurchased: Boolean,
    val playableId: PlayableId?,
    val content: List<Channel>,
    val isProduct: Boolean
) {

    sealed class Price {
        data class Available(val price: String, val duration: Duration) : Price()
        object Purchased : Price()
        object Unavailable : Price()
    }

    enum class Duration { Annual, Monthly, OneTime }

    companion object {

        /**
         * The purchase flag wins over the plan type, so a purchased annual plan still gives
         * Purchased. A missing price becomes an empty string rather than Unavailable; only an
         * unknown plan type gives Unavailable.
         */
        private fun formatPrice(data: Subscription, isPurchased: Boolean): Price = if (isPurchased) {
            Price.Purchased
        } else when (data.planType) {
            Subscription.PLAN_ANNUAL -> Price.Available(data.annualPrice ?: "", Duration.Annual)
            Subscription.PLAN_MONTHLY -> Price.Available(data.price ?: "", Duration.Monthly)
            // Strips spaces and control characters from both ends
            Subscription.PLAN_ONE_TIME -> Price.Available(data.price?.trim { it <= ' ' } ?: "", Duration.OneTime)
            else -> Price.Unavailable
        }

        /**
         * Example: trialDuration 7 and not purchased gives 7; zero, a negative value or a
         * purchased bundle gives null.
         */
        private fun formatTrial(sub: Subscription, isPurchased: Boolean): Int? =
            if (sub.trialDuration > 0 && !isPurchased) sub.trialDuration else null

        /**
         * For type PRODUCT the title prefers the metadata title and falls back to the subscription
         * title when either is null; other types use the subscription title.
         */
        fun create(
            data: Subscription,
            metadata: ContentMetadata?,
            isPurchased: Boolean,
            playableId: PlayableId?,
            selectedByDefault: Boolean,
            channels: List<Channel>) = BundleItemViewData(
            title = if (data.type == "PRODUCT") metadata?.title ?: data.title else data.title,
            description = data.description,
            price = formatPrice(data, isPurchased),
            trial = formatTrial(data, isPurchased),
            bundleId = BundleId(data.id),
            subscription = data,
            selectedByDefault = selectedByDefault,
            isPurchased = isPurchased,
            playableId = playableId,
            content = channels,
            isProduct = data.type == "PRODUCT"
        )
    }
}
