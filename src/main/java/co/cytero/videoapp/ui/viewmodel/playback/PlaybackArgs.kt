/*
 * Builds parcelable argument objects that say what to play: a single video, an episode, a live
 * event, a series, a playlist or a channel. Each case is a subtype of one sealed class, so a
 * `when` over PlaybackArgs can cover every case. Companion factories turn API models into stored
 * entities, wrapping raw string ids in typed ids and copying the channel's id, title and ads
 * config into a ChannelInfoEntity. The video, movie, extra and trailer factories all produce the
 * same Video shape. Parcelize generates the code that writes each case to a Parcel.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.os.Parcelable
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.chat.SecretChatKey
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlaylistId
import co.cytero.core.data.entity.PlaylistInfoEntity
import co.cytero.core.data.entity.SeriesId
import co.cytero.core.data.entity.SeriesInfoEntity
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.entity.toVideoInfoEntity
import kotlinx.parcelize.Parcelize

/**
 * Encapsulates video playback arguments for different content types
 *
 * @see Video
 * @see Episode
 * @see LiveEvent
 * @see Series
 * @see Playlist
 * @see Channel
 */
sealed class PlaybackArgs: Parcelable {
    /**
     * Video playback arguments
     *
     * @property video playback info entity
     * @property channel info entity
     */
    @Parcelize
    data class Video(
        val video: VideoInfoEntity,
        val channel: ChannelInfoEntity,
        val timestamp: Long? = null
    ): PlaybackArgs()

    /**
     * Episode playback arguments
     *
     * @property channel info entity
     * @property episodeId id of episode to start playback at
     */
    @Parcelize
    data class Episode(
        val channel: ChannelInfoEntity,
        val episodeId: VideoId,
        val timestamp: Long?
    ): PlaybackArgs()

    /**
     * Live event playback arguments
     *
     * @property video playback info entity
     * @property channel info entity
     */
    @Parcelize
    data class LiveEvent(
        val video: VideoInfoEntity,
        val channel: ChannelInfoEntity,
        val secretChatKey: SecretChatKey?
    ): PlaybackArgs()

    /**
     * Series playback arguments
     *
     * @property series playback info entity
     * @property channel info entity
     * @property episodeId id of episode to start playback at
     */
    @Parcelize
    data class Series(
        val series: SeriesInfoEntity,
        val channel: ChannelInfoEntity,
        val episodeId: VideoId? = null,
        val timestamp: Long?
    ): PlaybackArgs()

    /**
     * Playlist playback arguments
     *
     * @property playlist info entity
     * @property startPosition position to start at
     */
    @Parcelize
    data class Playlist(
        val playlist: PlaylistInfoEntity,
        val startPosition: Int,
        val timestamp: Long? = null
    ): PlaybackArgs()

    /**
     * Channel playback arguments
     *
     * @property channel info entity
     * @property startVideoId id of video to start playback at
     */
    @Parcelize
    data class Channel(
        val channel: ChannelInfoEntity,
        val startVideoId: VideoId?,
        val timestamp: Long? = null
    ): PlaybackArgs()

    companion object {
        @JvmStatic
        @JvmOverloads
        fun createVideo(video: VideoItem, channel: co.cytero.core.api.model.Channel, timestamp: Long? = null): PlaybackArgs.Video {
            // The channel id comes from channel.channelId, as in every factory that takes a
            // Channel except createChannel.
            return PlaybackArgs.Video(video = video.toVideoInfoEntity(), channel = ChannelInfoEntity(ChannelId(channel.channelId), channel.title, adsConfig = channel.adsConfig), timestamp = timestamp)
        }

        @JvmStatic
        @JvmOverloads
        fun createMovie(video: VideoItem, timestamp: Long? = null, channel: co.cytero.core.api.model.Channel): PlaybackArgs.Video {
            // This builds the same Video as createVideo, with timestamp placed before channel.
            // Because of that order, named arguments or the generated overloads are needed to
            // leave the timestamp out.
            return PlaybackArgs.Video(video = video.toVideoInfoEntity(), channel = ChannelInfoEntity(ChannelId(channel.channelId), channel.title, adsConfig = channel.adsConfig), timestamp = timestamp)
        }

        @JvmStatic
        @JvmOverloads
        fun createLiveEvent(video: VideoItem, channel: co.cytero.core.api.model.Channel, privateChatId: String? = null): LiveEvent {
            // This keeps the public signature (video, channel, privateChatId) while the private
            // builder takes its arguments in a different order.
            return createLiveEventInternal(video, privateChatId, channel)
        }

        private fun createLiveEventInternal(video: VideoItem, privateChatId: String?, channel: co.cytero.core.api.model.Channel): LiveEvent {
            // A null privateChatId gives a null secretChatKey. Any non-null string, including an
            // empty one, is wrapped in a SecretChatKey.
            return PlaybackArgs.LiveEvent(
                video = video.toVideoInfoEntity(),
                channel = ChannelInfoEntity(ChannelId(channel.channelId), channel.title, adsConfig = channel.adsConfig),
                secretChatKey = privateChatId?.let { SecretChatKey(it) }
            )
        }

        @JvmStatic
        fun createSeries(series: VideoItem, episodeId: VideoId? = null, timestamp: Long? = null, channel: co.cytero.core.api.model.Channel): PlaybackArgs.Series {
            // The series id is the item's uid, and a null title becomes an empty string. A null
            // episodeId leaves the start episode unset.
            return PlaybackArgs.Series(
                series = SeriesInfoEntity(series.uid.let { SeriesId(it) }, series.title ?: "", series.description),
                channel = ChannelInfoEntity(ChannelId(channel.channelId), channel.title, adsConfig = channel.adsConfig),
                episodeId = episodeId,
                timestamp = timestamp
            )
        }

        @JvmStatic
        fun createEpisode(episode: VideoItem, timestamp: Long? = null): PlaybackArgs.Episode {
            // Unlike the other factories, the channel is not passed in. It is read from the
            // episode's own firstChannel.
            return episode.run {
                // When firstChannel is null, the channel id and title fall back to empty strings
                // and adsConfig is null, so this never fails for a missing channel. The episode id
                // is the item's uid.
                PlaybackArgs.Episode(ChannelInfoEntity(ChannelId(firstChannel?.channelId ?: ""), firstChannel?.title ?: "", adsConfig = firstChannel?.adsConfig), VideoId(uid), timestamp)
            }
        }

        @JvmStatic
        fun createChannel(channel: co.cytero.core.api.model.Channel, startVideoId: String?, timestamp: Long? = null): Channel {
            // The ChannelId is built from channel.code, not channel.channelId as the other
            // factories use. A null startVideoId stays null, and a non-null one is wrapped in a
            // VideoId.
            return Channel(
                channel = ChannelInfoEntity(ChannelId(channel.code), channel.title, adsConfig = channel.adsConfig),
                startVideoId = startVideoId?.let(::VideoId),
                timestamp = timestamp
            )
        }

        /**
         * Playback always starts at position 0 with no timestamp.
         */
        @JvmStatic
        fun createPlaylist(playlist: co.cytero.core.api.model.Playlist): Playlist {
            // playlist.uid must be non-null. The !! throws a NullPointerException for a null uid
            // before any args are built.
            return Playlist(
                playlist = PlaylistInfoEntity(PlaylistId(playlist.uid!!), playlist.title),
                startPosition = 0,
                timestamp = null
            )
        }

        @JvmStatic
        fun createPlaylist(playlistId: String, startPosition: Int): Playlist {
            // Only the id is known here, so the title is left empty. The timestamp takes its
            // default of null.
            return Playlist(PlaylistInfoEntity(PlaylistId(playlistId), ""), startPosition)
        }

        @JvmStatic
        fun createExtra(video: VideoItem, position: Int, timestamp: Long? = null, channel: co.cytero.core.api.model.Channel): PlaybackArgs.Video {
            // This builds the same Video as createVideo, so callers that need a starting point
            // pass it through timestamp.
            return PlaybackArgs.Video(video = video.toVideoInfoEntity(), channel = ChannelInfoEntity(ChannelId(channel.channelId), channel.title, adsConfig = channel.adsConfig), timestamp = timestamp)
        }

        @JvmStatic
        @JvmOverloads
        fun createExtra(video: VideoItem, channel: co.cytero.core.api.model.Channel, timestamp: Long? = null): PlaybackArgs.Video {
            // Delegates with position 0 and keeps the caller's timestamp and channel.
            return createExtra(video, 0, timestamp, channel)
        }

        @JvmStatic
        fun createTrailer(video: VideoItem, position: Int, timestamp: Long?, channel: co.cytero.core.api.model.Channel): PlaybackArgs.Video {
            // This produces the same Video value as createVideo for the same video, channel and
            // timestamp.
            return PlaybackArgs.Video(video = video.toVideoInfoEntity(), channel = ChannelInfoEntity(ChannelId(channel.channelId), channel.title, adsConfig = channel.adsConfig), timestamp = timestamp)
        }

        @JvmStatic
        @JvmOverloads
        fun createTrailer(video: VideoItem, channel: co.cytero.core.api.model.Channel, timestamp: Long? = null): PlaybackArgs.Video {
            // Delegates with position 0. The generated overload createTrailer(video, channel)
            // passes a null timestamp.
            return createTrailer(video, 0, timestamp, channel)
        }
    }
}
