package co.cytero.videoapp.ads.url

import co.cytero.core.api.model.AdsSource
import co.cytero.core.api.model.VideoItemAdsConfig

/**
 * FreeWheel ad requests: the response format follows the source type, and both random numbers
 * FreeWheel expects per page and per video view are cache busters.
 */
internal class FreewheelAdsURLBuilder : QueryAdsURLBuilder() {
    override fun serverParams(adsSource: AdsSource, videoAdsConfig: VideoItemAdsConfig?): Map<String, String> =
        mapOf(
            "resp" to if (adsSource.isVmap) "vmap1" else "vast4",
            "pvrn" to cacheBuster,
            "vprn" to cacheBuster,
        )
}
