package co.cytero.core.api.model

import java.io.Serializable
import java.util.Date

/**
 * A bundle the user has bought, as PurchasedSubscriptionDeserializer reads it:
 * `{_id, purchase{_id, name, description, isRecurring, status, availableTo, planType},
 * channels[], type, price, discountedAnnualPrice|amountAnnual}`.
 */
data class PurchasedSubscription(
    /** Id of the bundle. */
    val id: String?,
    /** Id of the purchase, used to unsubscribe. */
    val purchaseId: String?,
    val name: String,
    val description: String,
    val isRecurring: Boolean,
    val status: String,
    /** End of the paid period; null when open-ended or unknown. */
    val validUntil: Date?,
    val channels: List<String>,
    val planType: String,
    val type: String,
    val price: String?,
    val annualPrice: String?
) : Serializable
