package co.cytero.core.api.model.request

/**
 * Holds the purchase id for an unsubscribe request; it has no JSON name annotation.
 */
data class UnsubscribeRequest(
        val purchaseId: String
)
