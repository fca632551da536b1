/*
 * Bundles the identifiers that KetchConsentServiceImpl passes to the repository's consent lookup.
 */
package tv.powr.privacy.ketch.domain

data class KetchAdConfig(
        val propertyCode: String,
        val orgCode: String,
        val adId: String,
        val appId: String
)
