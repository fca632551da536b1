package co.cytero.videoapp.ads.url

import co.cytero.core.api.model.AdsSource
import co.cytero.core.api.model.VideoItemAdsConfig

/**
 * Google Ad Manager (DoubleClick) video ad tags: a VMAP ad rules request or a single VAST ad, with
 * the video's IAB category as a custom targeting value.
 */
internal class DoubleclickAdsURLBuilder : QueryAdsURLBuilder() {
    override fun serverParams(adsSource: AdsSource, videoAdsConfig: VideoItemAdsConfig?): Map<String, String> =
        buildMap {
            put("env", "vp")
            put("gdfp_req", "1")
            put("unviewed_position_start", "1")
            put("output", if (adsSource.isVmap) "vmap" else "vast")
            put("ad_rule", if (adsSource.isVmap) "1" else "0")
            put("correlator", cacheBuster)
            videoAdsConfig?.iabCategory?.takeIf { it.isNotEmpty() }?.let { put("cust_params", "iab=$it") }
        }
}
