/*
 * Holds one purchase's sku, raw JSON, signature, token and acknowledgement flag.
 */
package co.cytero.core.billing

data class PurchaseData(
    val sku: String,
    val originalJson: String,
    val signature: String,
    val token: String,
    val isAcknowledged: Boolean
)
