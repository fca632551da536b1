/*
 * Pairs a server-reported total_items count with a list of purchased subscriptions that may be
 * null.
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.PurchasedSubscription
import com.google.gson.annotations.SerializedName

data class PurchasedBundlesResponse(
    @SerializedName("total_items")
    val totalItems: Int,
    @SerializedName("items")
    val items: List<PurchasedSubscription>?
)
