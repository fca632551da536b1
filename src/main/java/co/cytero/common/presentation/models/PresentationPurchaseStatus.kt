/*
 * Purchase outcomes as the user sees them. Completed and Failed carry a display message; Initiated
 * and Cancelled carry none.
 */
package co.cytero.common.presentation.models

sealed class PresentationPurchaseStatus {
    object Initiated : PresentationPurchaseStatus()
    object Cancelled : PresentationPurchaseStatus()
    class Completed(val message: String) : PresentationPurchaseStatus()
    class Failed(val message: String) : PresentationPurchaseStatus()
}
