package co.cytero.core.util

import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

/**
 * What the TV player plays: the item, the channel it is played from and, for an episode, its
 * series.
 */
data class VideoInfo(val videoItem: VideoItem, val channel: Channel?, val series: VideoItem?)

/**
 * The playback screen reported to analytics, as the phone player maps its items: movies, episodes
 * (with their series) and live events have their own screens, any other item is a channel video.
 */
fun resolveScreen(info: VideoInfo): Screen {
    val video = info.videoItem
    val title = video.title.orEmpty()
    val channelId = info.channel?.code.orEmpty()
    return when {
        video.isMovie -> Screen.Playback.Movie(title, video.uid, channelId)
        video.isEpisode -> Screen.Playback.Episode(
            title,
            video.uid,
            channelId,
            info.series?.uid ?: video.seriesUid.orEmpty(),
            info.series?.title.orEmpty()
        )
        video.isLiveEvent -> Screen.Playback.LiveEvent(title, video.uid, channelId)
        else -> Screen.Playback.ChannelVideo(title, video.uid, channelId)
    }
}
