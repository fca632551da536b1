/*
 * Maps settings to a KetchConfig using only the android section, and yields null when that
 * section, orgCode, propertyName or consentPageUrl is null.
 */
package tv.powr.privacy.ketch.domain.mappers

import tv.powr.privacy.ketch.domain.KetchConfig

fun MobileKetchSettingsMapper(): KetchSettingsMapper = KetchSettingsMapper { settings ->
    with(settings.android) {
        if (this == null ||
            orgCode == null ||
            propertyName == null ||
            consentPageUrl == null
        ) {
            return@KetchSettingsMapper null
        }
        KetchConfig(
            consentPageUrl,
            orgCode,
            propertyName
        )
    }
}
