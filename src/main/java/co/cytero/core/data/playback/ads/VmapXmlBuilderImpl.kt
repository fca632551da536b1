/*
 * Builds a VMAP document as a string. It takes ad offsets in seconds from the video's own override
 * if present, otherwise from the global ads config, and with neither it emits an empty VMAP. Each
 * offset becomes one linear ad break, and every break points at the same VAST tag URL. Offsets
 * below one second become "start", and an offset equal to the video duration becomes "end".
 * Offsets past the duration are dropped.
 */
package co.cytero.core.data.playback.ads

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.data.entity.PlayingVideoEntity
import java.util.Locale
import java.util.concurrent.TimeUnit

class VmapXmlBuilderImpl : VmapXmlBuilder {
    override fun buildVmapXml(adsConfig: AdsConfig, playingEntity: PlayingVideoEntity, vastUrl: String): String {
        return buildString {
            append(
                "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
            )

            // Per-video override offsets take precedence over the global ads config
            val offsets = playingEntity.video.adsInfo.adsConfig?.adsOverride?.offsets
                .takeIf { !it.isNullOrEmpty() } ?: adsConfig.offsets.takeIf { !it.isNullOrEmpty() } ?: listOf()

            // pre and post roll are set as "start" or "end" instead of times
            offsets.forEach {
                // Offsets are truncated to whole seconds before comparing and formatting. For
                // example, 3725.5 on a 4000-second video becomes 3725, which gives 1 hour,
                // (125)/60 = 2 minutes and 5 seconds, so "01:02:05.000".
                val adOffset = when {
                    it < 1f -> "start"
                    it.toLong() == playingEntity.video.duration -> "end"
                    it.toLong() < playingEntity.video.duration -> {
                        String.format(
                            Locale.US,
                            "%02d:%02d:%02d.000",
                            TimeUnit.SECONDS.toHours(it.toLong()),
                            (it.toLong() % 3600) / 60,
                            (it.toLong() % 60)
                        )
                    }
                    else -> null
                }

                adOffset?.let { appendOffset(this, it, vastUrl) }
            }

            append("</vmap:VMAP>")
        }
    }

    private fun appendOffset(stringBuilder: StringBuilder, offsetRepresentation: String, url: String) {
        // The VAST URL sits inside CDATA, so characters such as & in it need no XML escaping. The
        // offset text is inserted as is.
        stringBuilder.append(
            "<vmap:AdBreak timeOffset=\"$offsetRepresentation\" breakType=\"linear\">"
                    + "<vmap:AdSource allowMultipleAds=\"false\" followRedirects=\"true\">"
                    + "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[$url" + "]]></vmap:AdTagURI>"
                    + "</vmap:AdSource>" + "</vmap:AdBreak>"
        )
    }
}
