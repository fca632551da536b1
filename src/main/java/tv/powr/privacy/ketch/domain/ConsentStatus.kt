/*
 * Models the consent outcome: collected with a targeted-advertising flag, or not collected.
 */
package tv.powr.privacy.ketch.domain

sealed class ConsentStatus {

    data class Collected(val isTargetAdvertising: Boolean) : ConsentStatus()

    object NotCollected : ConsentStatus()
}
