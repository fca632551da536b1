/*
 * Bundles a content source with the playing video entity, plus an optional timestamp and optional
 * VMAP ads.
 */
package co.cytero.core.data.playback.data

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.ads.VmapAds
import co.cytero.core.data.video.ContentSource

data class VideoViewData(
    val source: ContentSource,
    val playingVideoEntity: PlayingVideoEntity,
    val timestamp: Long?,
    val ads: VmapAds?
)
