/*
 * Builds a playable video entity from an EPG channel entry, for a stream with no fixed end and no
 * ad targeting data of its own.
 */
package co.cytero.core.data.playback

import co.cytero.core.api.model.Thumbnail
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.entity.toVideoId
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import tv.powr.core.data.entity.playback.ads.VideoAdsInfo

interface VideoViewDataFactory {
    fun create(channel: EpgViewData.Channel): VideoInfoEntity

    class Impl : VideoViewDataFactory {
        /**
         * Duration is Long.MAX_VALUE instead of a real length. Every ad info field is null, so ad
         * URL placeholders built from this entity fall back to empty strings, or to "0" for
         * duration.
         */
        override fun create(channel: EpgViewData.Channel): VideoInfoEntity = VideoInfoEntity(
            id = channel.id.toVideoId(),
            title = channel.title,
            description = null,
            duration = Long.MAX_VALUE,
            thumbnail = Thumbnail.Fixed(url = channel.logo),
            adsInfo = VideoAdsInfo(
                adsConfig = null,
                duration = null,
                externalId = null,
                categoryName = null,
            )
        )
    }
}
