package co.cytero.core.data.playback.ads

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.data.entity.PlayingVideoEntity

/**
 * Builds a VMAP document whose ad breaks, placed at the configured offsets, all point at one VAST
 * URL.
 */
interface VmapXmlBuilder {
    fun buildVmapXml(config: AdsConfig, playingEntity: PlayingVideoEntity, adsUrl: String): String
}
