/*
 * Holds the consent flag and the privacy strings a provider resolves. EMPTY is the fallback when
 * no provider applies.
 */
package tv.powr.privacy

data class PrivacySettings(
    val isConsentRequired: Boolean,
    val consentString: String,
    val usPrivacyString: String,
) {

    companion object {

        val EMPTY: PrivacySettings = PrivacySettings(
            isConsentRequired = false,
            consentString = "",
            usPrivacyString = "1---",
        )
    }
}
