/*
 * Builds shareable links from string format resources, filling in a base domain and then the ids
 * that identify the content. getShareUrl picks the builder that matches the kind of playing
 * entity, and each builder fills its own format resource. Live channels have no share link, so
 * getShareUrl throws for them. The private-chat link also carries a secret chat key.
 */
package co.cytero.core.data.video

import co.cytero.core.data.chat.SecretChatKey
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R

interface ShareUrlProvider {

    fun getShareUrl(playingVideoEntity: PlayingVideoEntity): String

    fun getShareUrlForVideo(groupId: String, videoId: String): String

    fun getShareUrlForPlaylist(groupId: String, videoId: String): String

    fun getShareUrlForLiveEvent(groupId: String, videoId: String): String

    fun getShareUrlForMovie(groupId: String, videoId: String): String

    fun getShareUrlForEpisode(groupId: String, seriesId: String, videoId: String): String

    fun getShareUrlPrivateChat(
        playingVideoEntity: PlayingVideoEntity.LiveEvent,
        secretKey: SecretChatKey
    ): String

    /**
     * baseDomain is always the first format argument, ahead of the group id, so every format
     * resource must put the domain placeholder first.
     */
    class Impl(
        private val resources: StringResources,
        private val baseDomain: String
    ) : ShareUrlProvider {

        /**
         * error throws IllegalStateException for LiveChannel, so callers must filter live channels
         * out first. Video, Trailer and Extra all share the plain video format. The group id
         * passed on is always channel.id.value.
         */
        override fun getShareUrl(playingVideoEntity: PlayingVideoEntity) = when (playingVideoEntity) {
            is PlayingVideoEntity.LiveChannel -> error("Not supported type")
            is PlayingVideoEntity.Video,
            is PlayingVideoEntity.Trailer,
            is PlayingVideoEntity.Extra -> getShareUrlForVideo(
                playingVideoEntity.channel.id.value,
                playingVideoEntity.video.id.id
            )
            is PlayingVideoEntity.PlaylistItem -> getShareUrlForPlaylist(
                playingVideoEntity.channel.id.value,
                playingVideoEntity.video.id.id
            )
            is PlayingVideoEntity.LiveEvent -> getShareUrlForLiveEvent(
                playingVideoEntity.channel.id.value,
                playingVideoEntity.video.id.id
            )
            is PlayingVideoEntity.Movie -> getShareUrlForMovie(
                playingVideoEntity.channel.id.value,
                playingVideoEntity.video.id.id
            )
            is PlayingVideoEntity.Episode -> getShareUrlForEpisode(
                playingVideoEntity.channel.id.value,
                playingVideoEntity.series.id.value,
                playingVideoEntity.video.id.id
            )
        }

        /**
         * Arguments fill the format in positional order: domain, group, video. Reordering them
         * here without changing the resource would swap the ids in the link.
         */
        override fun getShareUrlForVideo(groupId: String, videoId: String) =
            resources.getString(
                R.string.share_play_video_url_format,
                baseDomain, groupId, videoId
            )

        override fun getShareUrlForPlaylist(groupId: String, videoId: String) =
            resources.getString(
                R.string.share_play_playlist_video_url_format,
                baseDomain, groupId, videoId
            )

        override fun getShareUrlForLiveEvent(groupId: String, videoId: String) =
            resources.getString(
                R.string.share_play_live_event_url_format,
                baseDomain, groupId, videoId
            )

        override fun getShareUrlForMovie(groupId: String, videoId: String) =
            resources.getString(
                R.string.share_play_movie_url_format,
                baseDomain, groupId, videoId
            )

        /**
         * Episode links are the only type-specific ones with a fourth argument. The series id sits
         * between the group and the video id, so its format needs one more placeholder.
         */
        override fun getShareUrlForEpisode(groupId: String, seriesId: String, videoId: String) =
            resources.getString(
                R.string.share_play_episode_url_format,
                baseDomain, groupId, seriesId, videoId
            )

        override fun getShareUrlPrivateChat(
            playingVideoEntity: PlayingVideoEntity.LiveEvent,
            secretKey: SecretChatKey
        ): String {
            // Builds the live event link from the event's own channel and video ids, then appends
            // secretKey.value as a fourth argument.
            return resources.getString(
                R.string.share_play_live_event_private_chat_url_format,
                baseDomain, playingVideoEntity.channel.id.value, playingVideoEntity.video.id.id, secretKey.value
            )
        }
    }
}
