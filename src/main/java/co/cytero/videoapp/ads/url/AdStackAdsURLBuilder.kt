package co.cytero.videoapp.ads.url

import co.cytero.core.api.model.AdsSource
import co.cytero.core.api.model.VideoItemAdsConfig

/**
 * AdStack ad tags: the source's URL and parameters with a cache buster.
 */
internal class AdStackAdsURLBuilder : QueryAdsURLBuilder() {
    override fun serverParams(adsSource: AdsSource, videoAdsConfig: VideoItemAdsConfig?): Map<String, String> =
        mapOf("cb" to cacheBuster)
}
