package tv.powr.privacy

import io.reactivex.Single

import tv.powr.core.data.playback.url.UrlPlaceholder

/**
 * The user's current consent and privacy strings, from whichever consent tool is in use.
 */
interface PrivacyProvider {

    fun providePrivacy(): Single<PrivacySettings>
}

/**
 * The URL placeholders these settings fill: GDPR applies (1/0), the consent string and the US
 * privacy string.
 */
fun PrivacySettings.placeholders(): Map<UrlPlaceholder, String> = mapOf(
    UrlPlaceholder.Gdpr to if (isConsentRequired) "1" else "0",
    UrlPlaceholder.GdprConsent to consentString,
    UrlPlaceholder.UsPrivacy to usPrivacyString
)
