/*
 * Sends purchase start and purchase completion to the Tracker. Each call copies the bundle id,
 * payment frequency, currency and price from the billing status into the matching event. Nothing
 * is kept between calls, and each method emits one event.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.Event
import co.cytero.core.analytics.core.tracker.Tracker
import co.cytero.core.billing.BillingPurchasesStatus

interface PurchaseAnalytics {

    fun trackPurchaseInitiated(
        statusBilling: BillingPurchasesStatus.Initiated
    )

    fun trackPurchaseSuccess(
        statusBilling: BillingPurchasesStatus.Success.Purchased
    )

    class Impl(private val tracker: Tracker) : PurchaseAnalytics {

        override fun trackPurchaseInitiated(
            statusBilling: BillingPurchasesStatus.Initiated
        ) {
            tracker.trackEvent(Event.PurchaseInitiated(statusBilling.bundleId, statusBilling.paymentFrequency, statusBilling.currency, statusBilling.price))
        }

        // Only the Success.Purchased status is accepted, so other billing outcomes have no event
        // in this class.
        override fun trackPurchaseSuccess(
            statusBilling: BillingPurchasesStatus.Success.Purchased
        ) {
            tracker.trackEvent(Event.PurchaseSuccess(statusBilling.bundleId, statusBilling.paymentFrequency, statusBilling.currency, statusBilling.price))
        }
    }
}
