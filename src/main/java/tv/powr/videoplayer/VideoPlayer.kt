package tv.powr.videoplayer

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerView
import io.reactivex.Observable
import tv.powr.koptional.Optional
import tv.powr.videoplayer.closedCaption.ClosedCaptionSource
import tv.powr.videoplayer.quality.QualitySource

interface VideoPlayer : ClosedCaptionSource, QualitySource {
    /**
     * An observable that emits updates whenever the player state changes.
     */
    val state: Observable<State>

    /**
     * An observable that emits updates whenever the reason that the player updates whether it should
     * be playing changes.
     */
    val playWhenReadyChanges: Observable<PlayWhenReadyChange>

    /**
     * An observable that emits updates whenever the context of the player changes contents (e.g. ad breaks or main stream).
     */
    val content: Observable<Content>

    /**
     * An observable that emits updates whenever the progress of the player changes.
     */
    val contentProgress: Observable<Progress>

    /**
     * An observable that emits updates whenever the progress of the currently playing media
     * item changes.
     */
    val currentProgress: Observable<Progress>

    /**
     * An observable that emits updates whenever the current [MediaItem] changes.
     */
    val currentMediaItem: Observable<Optional<MediaItem>>

    /**
     * The [MediaSession] associated with the player.
     */
    val mediaSession: MediaSession

    /**
     * Pauses playback, to be later resumed with [play].
     */
    fun pause()

    /**
     * Executes playback.
     */
    fun play()

    /**
     * Seeks the current item to the provided position.
     */
    fun seekTo(position: Long)

    /**
     * Sets the [RepeatMode] determining how the player will repeat content.
     */
    fun setRepeatMode(repeatMode: RepeatMode)

    /**
     * Prepares the content to be played, starting at the given [position].
     */
    fun setMediaItem(mediaItem: MediaItem, position: Long)

    /**
     * Clears any loaded video content.
     */
    fun clear()

    /**
     * Binds the [playerView] to the player in order to be able to render video.
     */
    fun bindPlayerView(playerView: PlayerView)

    /**
     * Completely destroys the player, releasing resources. The player can not be reused after this
     * method is called.
     */
    fun release()

    /**
     * Releases the currently associated [MediaSession].
     */
    fun releaseMediaSession()

    /**
     * Idle, Buffering, Playing, Paused and Ended are singletons, so compare them by identity or
     * `is`. Only Error carries data: the failure cause.
     */
    sealed class State {
        object Idle : State()
        object Buffering : State()
        object Playing : State()
        object Paused : State()
        object Ended : State()
        data class Error(val reason: Throwable) : State()
    }

    data class PlayWhenReadyChange(
        val shouldPlayWhenReady: Boolean,
        val reason: Reason,
    ) {
        /**
         * Explains why shouldPlayWhenReady changed, so observers can tell a user pause from one
         * caused by audio focus, noise or the media ending.
         */
        enum class Reason {
            USER_REQUEST,
            REMOTE,
            END_OF_MEDIA,
            AUDIO_FOCUS_LOSS,
            BECOMING_NOISY,
            PLAYBACK_SUPPRESSED_FOR_TOO_LONG,
        }
    }

    /**
     * Tells whether the player is currently in an ad break or the main content.
     */
    sealed class Content {
        object Ad : Content()
        object Media : Content()
    }

    data class Progress(
        val progress: Long,
        val duration: Long,
    ) {
        companion object {
            /**
             * Zero progress and zero duration, for use before anything is known. Callers computing
             * a fraction must guard against dividing by zero.
             */
            fun empty() = Progress(0, 0)
        }
    }

    /**
     * Each mode carries the matching Media3 Player repeat constant, so the value can be handed
     * straight to the player.
     */
    sealed class RepeatMode(val repeatMode: Int) {
        object OFF : RepeatMode(Player.REPEAT_MODE_OFF)
        object ONE : RepeatMode(Player.REPEAT_MODE_ONE)
        object ALL : RepeatMode(Player.REPEAT_MODE_ALL)
    }
}
