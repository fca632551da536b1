package co.cytero.core.data.entity

import co.cytero.core.data.chat.SecretChatKey

/**
 * The video now playing, with what it is played from. Each kind decides share links, ads, chats
 * and settings; [channel] is the group the video is played in (a playlist for [PlaylistItem], the
 * guide channel for [LiveChannel]).
 */
sealed class PlayingVideoEntity {
    abstract val video: VideoInfoEntity
    abstract val channel: VideoGroupEntity

    val title: String
        get() = video.title

    data class Video(
        override val video: VideoInfoEntity,
        override val channel: ChannelInfoEntity
    ) : PlayingVideoEntity()

    data class Movie(
        override val video: VideoInfoEntity,
        override val channel: ChannelInfoEntity
    ) : PlayingVideoEntity()

    data class Extra(
        override val video: VideoInfoEntity,
        override val channel: ChannelInfoEntity
    ) : PlayingVideoEntity()

    data class Trailer(
        override val video: VideoInfoEntity,
        override val channel: ChannelInfoEntity
    ) : PlayingVideoEntity()

    data class PlaylistItem(
        override val video: VideoInfoEntity,
        override val channel: PlaylistInfoEntity
    ) : PlayingVideoEntity()

    data class Episode(
        override val video: VideoInfoEntity,
        val series: SeriesInfoEntity,
        override val channel: ChannelInfoEntity
    ) : PlayingVideoEntity()

    /**
     * A null [secretChatKey] means no private chat was shared with this viewer.
     */
    data class LiveEvent(
        override val video: VideoInfoEntity,
        override val channel: ChannelInfoEntity,
        val secretChatKey: SecretChatKey?
    ) : PlayingVideoEntity()

    data class LiveChannel(
        override val video: VideoInfoEntity,
        override val channel: EpgInfoEntity
    ) : PlayingVideoEntity()
}
