package co.cytero.core.data.entity

import android.os.Parcelable
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.api.model.VideoItem
import kotlinx.parcelize.Parcelize
import tv.powr.core.data.entity.playback.ads.VideoAdsInfo
import java.util.concurrent.TimeUnit

/**
 * What playback needs to know about one video. [duration] is in seconds. [videoType] is one of
 * VideoItem's TYPE_* values, null for live guide channels.
 */
@Parcelize
data class VideoInfoEntity @JvmOverloads constructor(
    val id: VideoId,
    val title: String,
    val description: String?,
    val duration: Long,
    val thumbnail: Thumbnail?,
    val adsInfo: VideoAdsInfo,
    val accessType: AccessType = AccessType.FREE,
    val videoType: String? = null
) : Parcelable

fun VideoInfoEntity.isVideo() = videoType == VideoItem.TYPE_VIDEO

fun VideoInfoEntity.isMovie() = videoType == VideoItem.TYPE_MOVIE

fun VideoInfoEntity.isEpisode() = videoType == VideoItem.TYPE_EPISODE

/**
 * The item's length in milliseconds becomes whole seconds. A missing title becomes an empty
 * string and a missing length 0.
 */
fun VideoItem.toVideoInfoEntity(): VideoInfoEntity {
    val durationInSec = duration?.let { TimeUnit.MILLISECONDS.toSeconds(it) }
    return VideoInfoEntity(
        id = VideoId(uid),
        title = title ?: "",
        description = description,
        duration = durationInSec ?: 0L,
        thumbnail = thumbnail,
        adsInfo = VideoAdsInfo(
            adsConfig = adsConfig,
            duration = durationInSec,
            externalId = externalId,
            categoryName = categoryName
        ),
        accessType = AccessType.typeOf(accessType),
        videoType = videoType
    )
}
