/*
 * Declares the closed set of analytics events as immutable values, each carrying only the data
 * needed to describe it. Because the hierarchy is sealed, a `when` over Event can cover every case
 * without an else branch. Video events share a VideoInfo, and Playback groups the player-state
 * events under one more sealed level.
 */
package co.cytero.core.analytics.core

sealed class Event {

    data class SignUp(
        val userId: String
    ) : Event()

    data class Login(
        val userId: String
    ) : Event()

    /**
     * Events with no payload are singleton objects, so they compare by identity and have no
     * fields.
     */
    object Logout : Event()

    object UserSessionAutomaticallyRestored : Event()

    data class PurchaseInitiated(
        val bundleId: String,
        val paymentPlan: String?,
        val currency: String,
        val price: Double
    ) : Event()

    data class PurchaseSuccess(
        val bundleId: String,
        val paymentPlan: String?,
        val currency: String,
        val price: Double
    ) : Event()

    /**
     * Every Video subclass must supply videoInfo, so code holding any Video can read the group and
     * item details without checking its subtype.
     */
    sealed class Video : Event() {

        data class VideoInfo(
            val videoGroupId: String,
            val videoGroupName: String,
            val videoItemId: String,
            val videoItemTitle: String
        )

        abstract val videoInfo: VideoInfo

        data class Share(
            override val videoInfo: VideoInfo,
            val contentId: String?,
            val type: Type
        ) : Video() {
            /**
             * value holds the lowercase form of each constant, for example GIF maps to "gif", so
             * code can use value instead of the enum name.
             */
            enum class Type(val value: String) {
                GIF("gif"), MOMENT("moment"), VIDEO("video")
            }
        }

        /**
         * Nesting Playback as its own sealed class lets a single `is Playback` branch match all
         * seven player states.
         */
        sealed class Playback : Video() {
            data class Loaded(
                override val videoInfo: VideoInfo,
                val preparing: Long
            ) : Playback()

            data class AdLoaded(
                override val videoInfo: VideoInfo
            ) : Playback()

            data class AdPlayingStarted(
                override val videoInfo: VideoInfo
            ) : Playback()

            data class EightyPercent(
                override val videoInfo: VideoInfo
            ) : Playback()

            data class Ended(
                override val videoInfo: VideoInfo
            ) : Playback()

            data class Skipped(
                override val videoInfo: VideoInfo
            ) : Playback()

            data class Failed(
                override val videoInfo: VideoInfo,
                val reason: Int
            ) : Playback()
        }

        data class VideoWatched(
            override val videoInfo: VideoInfo,
            val duration: Long,
            val contentProgress: Long,
            val contentDuration: Long
        ) : Video()

        data class LiveEventWatched(
            override val videoInfo: VideoInfo,
            val duration: Long
        ) : Video()
    }

    /**
     * The channel events sit outside Video, so they carry a channel id and name rather than a
     * VideoInfo.
     */
    data class EpgChannelWatched(
        val channelId: String,
        val channelName: String,
        val duration: Long
    ) : Event()

    data class EpgChannelSkipped(
        val channelId: String,
        val channelName: String
    ) : Event()
}
