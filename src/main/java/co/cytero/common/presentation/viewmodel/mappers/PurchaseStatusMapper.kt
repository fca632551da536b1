/*
 * Converts purchase service statuses into presentation statuses and looks up the user-facing
 * messages in string resources. A completed purchase counts as a success only when its receipt was
 * synchronized.
 */
package co.cytero.common.presentation.viewmodel.mappers

import co.cytero.common.patterns.Mapper
import co.cytero.common.presentation.models.PresentationPurchaseStatus
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R
import co.cytero.videoapp.services.purchase.PurchaseService.PurchaseStatus

class PurchaseStatusMapper(private val stringResources: StringResources) :
    Mapper<PurchaseStatus, PresentationPurchaseStatus> {

    override fun map(from: PurchaseStatus): PresentationPurchaseStatus {
        // This when has no else branch, so a new PurchaseStatus subtype will not compile until it
        // gets a branch here.
        return when (from) {
            is PurchaseStatus.Initiated -> PresentationPurchaseStatus.Initiated
            is PurchaseStatus.Completed -> if (from.wasReceiptSynchronized) {
                PresentationPurchaseStatus.Completed(
                    stringResources.getString(
                        R.string.subscription_success
                    )
                )
            } else {
                // A purchase that completed without receipt sync shows the subscription error. A
                // failed purchase shows the generic error instead.
                PresentationPurchaseStatus.Failed(
                    stringResources.getString(
                        R.string.error_subscription
                    )
                )
            }
            is PurchaseStatus.Failed -> PresentationPurchaseStatus.Failed(
                stringResources.getString(R.string.error_subscription_generic)
            )
            is PurchaseStatus.Cancelled -> PresentationPurchaseStatus.Cancelled
        }
    }
}
