package co.cytero.tvapp.core.billing

import com.android.billingclient.api.ProductDetails

/**
 * Base-plan offers have a null offerId, so any offer with an id counts as discounted.
 */
fun ProductDetails.SubscriptionOfferDetails.isDiscounted() = offerId != null
