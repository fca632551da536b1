package co.cytero.core.billing

/**
 * Whether purchases are offered in this app (paywalls, bundle offers).
 */
interface BillingConfigurationProvider {
    fun isEnabled(): Boolean
}
