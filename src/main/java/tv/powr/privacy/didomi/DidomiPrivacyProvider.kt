package tv.powr.privacy.didomi

import android.content.SharedPreferences
import io.didomi.sdk.Didomi
import io.reactivex.Single
import tv.powr.koptional.Optional
import tv.powr.privacy.PrivacyProvider
import tv.powr.privacy.PrivacySettings

/**
* This implementation of the [PrivacyProvider] uses Didomi to provide information about privacy and consent.
* [US_CONSENT_STRING_KEY] will be used to get the US consumer consent string.
*
*/
class DidomiPrivacyProvider(private val didomiProvider: DidomiProvider, private val preferences: SharedPreferences) : PrivacyProvider {

    override fun providePrivacy(): Single<PrivacySettings> {
        return didomiProvider.provideDidomi()
                .map { mapPrivacySettings(it) }
    }

    /**
     * Without a Didomi instance the result is PrivacySettings.EMPTY.
     */
    internal fun mapPrivacySettings(didomi: Optional<Didomi>): PrivacySettings {
        // The US consent string falls back to "1---" both when the preference is absent and when
        // its stored value is null.
        return didomi.toNullable()?.let { didomiInstance ->
            PrivacySettings(didomiInstance.isConsentRequired,
                            didomiInstance.userStatus.consentString,
                            preferences.getString(US_CONSENT_STRING_KEY, "1---") ?: "1---"
            )
        } ?: PrivacySettings.EMPTY
    }

    private companion object {
        private const val US_CONSENT_STRING_KEY = "IABUSPrivacy_String"
    }
}
