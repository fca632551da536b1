/*
 * Builds PrivacySettings from the consent strings saved in KetchStorage when a Ketch config is
 * present, and returns PrivacySettings.EMPTY when it is absent.
 */
package tv.powr.privacy.ketch.domain

import io.reactivex.Single
import tv.powr.privacy.PrivacyProvider
import tv.powr.privacy.PrivacySettings
import tv.powr.privacy.ketch.data.KetchStorage

class KetchPrivacyProvider(
        private val storage: KetchStorage,
        private val ketchProvider: KetchProvider
) : PrivacyProvider {
    override fun providePrivacy(): Single<PrivacySettings> = ketchProvider
            .provide()
            .map { maybeKetchSettings ->
                if (maybeKetchSettings.toNullable() != null) {
                    // A missing stored value falls back to an empty consent string or the "1---"
                    // US privacy default; the first argument is always false here.
                    PrivacySettings(
                            false,
                            consentString = storage.consentString ?: "",
                            usPrivacyString = storage.uSPrivacyString ?: "1---"
                    )
                } else {
                    PrivacySettings.EMPTY
                }
            }
}
