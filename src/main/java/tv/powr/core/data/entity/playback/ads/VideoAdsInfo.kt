package tv.powr.core.data.entity.playback.ads

import android.os.Parcelable
import co.cytero.core.api.model.VideoItemAdsConfig
import kotlinx.parcelize.Parcelize

/**
 * What ad requests need to know about one video: its own ads settings and the values put into
 * ad tag URL placeholders. Every field is null for live guide channels.
 */
@Parcelize
data class VideoAdsInfo(
    val adsConfig: VideoItemAdsConfig?,
    val duration: Long?,
    val externalId: String?,
    val categoryName: String?
) : Parcelable
