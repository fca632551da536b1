/*
 * Two fixed actions, purchase and restore, each with its own type string.
 */
package co.cytero.common.data.subscription

sealed class SubscriptionAction(val type: String) {
    object Purchase : SubscriptionAction("purchase")
    object Restore : SubscriptionAction("restore")
}
