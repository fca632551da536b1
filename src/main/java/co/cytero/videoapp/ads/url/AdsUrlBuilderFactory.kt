/*
 * Maps an ad provider name to a matching URL builder. The lookup is exposed both as a static
 * function kept for older call sites and as the injectable create method, which delegates to it.
 */
package co.cytero.videoapp.ads.url

import kotlin.jvm.JvmStatic

interface AdsUrlBuilderFactory {

    companion object {
        @JvmStatic
        @Deprecated(
            message = "Inject interface directly into constructor. Exists only for backport.",
            replaceWith = ReplaceWith("AdsUrlBuilderFactory#create"))
        fun adsURLBuilder(adsProvider: String): AdsURLBuilder? {
            // Matching is exact and case-sensitive, and any other name yields null; each match
            // returns a new builder instance.
            return when (adsProvider) {
                "doubleclick" -> DoubleclickAdsURLBuilder()
                "springserve" -> SpringServeAdsUrlBuilder()
                "freewheel" -> FreewheelAdsURLBuilder()
                "ast" -> AdStackAdsURLBuilder()
                "spotx" -> SpotXAdsURLBuilder()
                else -> null
            }
        }
    }

    fun create(source: String): AdsURLBuilder?

    class Impl: AdsUrlBuilderFactory {

        override fun create(source: String): AdsURLBuilder? {
            return adsURLBuilder(source)
        }
    }
}
