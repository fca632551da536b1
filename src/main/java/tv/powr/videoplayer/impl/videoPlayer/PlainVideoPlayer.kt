/*
 * Adapts a Media3 Player to the VideoPlayer interface by turning listener callbacks and polled
 * positions into Rx streams, and by passing commands to the player and to the optional track
 * selector. State, content, media item, captions and quality use replay(1).refCount(), so one
 * upstream is shared while anyone subscribes and late subscribers get the latest value. Progress
 * streams are shared but replay nothing. A media session is created at construction and rebuilt on
 * demand after releaseMediaSession. release frees the session and the player, and detaches any
 * bound view.
 */
package tv.powr.videoplayer.impl.videoPlayer

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import tv.powr.videoplayer.MediaSessionFactory
import tv.powr.videoplayer.VideoPlayer
import tv.powr.videoplayer.closedCaption.ClosedCaption
import tv.powr.videoplayer.ext.closedCaptionChanges
import tv.powr.videoplayer.ext.mediaItemChanges
import tv.powr.videoplayer.ext.qualityChanges
import tv.powr.videoplayer.ext.stateChanges
import tv.powr.videoplayer.impl.videoPlayer.trackselector.PowrTrackSelector
import tv.powr.videoplayer.quality.Quality

internal class PlainVideoPlayer(
    private val player: Player,
    private val mediaSessionFactory: MediaSessionFactory,
    private val trackSelector: PowrTrackSelector?,
    positionInterval: Long = 1000,
    positionTimeUnit: TimeUnit = TimeUnit.MILLISECONDS
) : VideoPlayer {

    /**
     * Set to null by releaseMediaSession, so the mediaSession getter builds a new one on its next
     * access.
     */
    private var cachedMediaSession: MediaSession? = mediaSessionFactory.create(player)

    private var playerView: PlayerView? = null

    /**
     * distinctUntilChanged after scan collapses the repeat produced when Ended is suppressed:
     * Idle, Ended becomes Idle, Idle, which is emitted as a single Idle.
     */
    override val state: Observable<VideoPlayer.State> = player
        .stateChanges()
        .scan { oldStatus, newStatus ->
            if (oldStatus == VideoPlayer.State.Idle && newStatus == VideoPlayer.State.Ended) {
                // An Ended state directly after Idle is ignored
                VideoPlayer.State.Idle
            } else {
                newStatus
            }
        }
        .distinctUntilChanged()
        .replay(1).refCount()

    /**
     * Emits Ad or Media on timeline changes and position discontinuities. startWith supplies the
     * current type on subscribe, and distinctUntilChanged means several discontinuities inside one
     * ad emit Ad only once.
     */
    override val content = Observable.create<VideoPlayer.Content> { emitter ->
        val listener = object : Player.Listener {
            override fun onTimelineChanged(timeline: Timeline, reason: Int) = updateCurrentContentType()
            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int
            ) =
                updateCurrentContentType()

            private fun updateCurrentContentType() {
                val contentType = resolveContentType()
                emitter.onNext(contentType)
            }
        }
        player.addListener(listener)
        // Runs when the last subscriber leaves, because refCount then disposes this upstream.
        emitter.setCancellable { player.removeListener(listener) }
    }.startWith(Observable.fromCallable { resolveContentType() })
        .distinctUntilChanged()
        .replay(1).refCount()

    /**
     * Not replayed, so subscribers see only changes made after they subscribe.
     */
    override val playWhenReadyChanges = Observable.create<VideoPlayer.PlayWhenReadyChange> { emitter ->
        val listener = object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                super.onPlayWhenReadyChanged(playWhenReady, reason)
                emitter.onNext(VideoPlayer.PlayWhenReadyChange(playWhenReady, toReason(reason)))
            }
        }
        player.addListener(listener)
        emitter.setCancellable {
            player.removeListener(listener)
        }
    }

    /**
     * Polls every positionInterval (1000 ms by default) on the player's application looper, the
     * thread Player getters must be called from. share runs one timer for all subscribers. The
     * first value arrives after one interval, not at subscription.
     */
    override val contentProgress: Observable<VideoPlayer.Progress> = Observable.interval(
        positionInterval,
        positionTimeUnit,
        AndroidSchedulers.from(player.applicationLooper)
    )
        .map { VideoPlayer.Progress(player.contentPosition, player.contentDuration) }
        .share()

    /**
     * Uses the current item's position and duration, which during an ad describe the ad, whereas
     * contentProgress follows the main content.
     */
    override val currentProgress: Observable<VideoPlayer.Progress> = Observable.interval(
        positionInterval,
        positionTimeUnit,
        AndroidSchedulers.from(player.applicationLooper)
    )
        .map { VideoPlayer.Progress(player.currentPosition, player.duration) }
        .share()

    override val currentMediaItem = player
        .mediaItemChanges()
        .replay(1)
        .refCount()

    override val closedCaptions = player
        .closedCaptionChanges()
        .replay(1)
        .refCount()

    override val quality = player
        .qualityChanges()
        .replay(1)
        .refCount()

    override val mediaSession: MediaSession
        get() = cachedMediaSession ?: mediaSessionFactory
            .create(player)
            .also { cachedMediaSession = it }

    override fun bindPlayerView(playerView: PlayerView) {
        // Kept so release can detach the player from this view.
        this.playerView = playerView
        playerView.player = player
    }

    override fun setMediaItem(mediaItem: MediaItem, position: Long) {
        player.setMediaItem(mediaItem, position)
        // Prepares at once so loading starts; playback still depends on play or playWhenReady.
        player.prepare()
    }

    override fun setRepeatMode(repeatMode: VideoPlayer.RepeatMode) = player.setRepeatMode(repeatMode.repeatMode)

    override fun seekTo(position: Long) = player.seekTo(position)

    /**
     * These selection calls do nothing when no track selector was supplied.
     */
    override fun selectQuality(quality: Quality) {
        trackSelector?.selectQuality(quality)
    }

    override fun clearQualitySelection() {
        trackSelector?.clearQualitySelection()
    }

    override fun selectClosedCaption(closedCaption: ClosedCaption) {
        trackSelector?.selectClosedCaption(closedCaption)
    }

    override fun clearClosedCaptionSelection() {
        trackSelector?.clearClosedCaptionSelection()
    }

    override fun play() = player.play()

    override fun pause() = player.pause()

    override fun clear() {
        // Unlike release, this leaves the player usable for a later setMediaItem.
        player.stop()
        player.clearMediaItems()
    }

    override fun release() {
        // The session is released before the player it was built on.
        releaseMediaSession()
        player.release()
        // Detaches the view so it no longer holds the released player.
        playerView?.player = null
        playerView = null
    }

    override fun releaseMediaSession() {
        cachedMediaSession?.release()
        cachedMediaSession = null
    }

    private fun resolveContentType(): VideoPlayer.Content {
        return if (player.isPlayingAd) VideoPlayer.Content.Ad else VideoPlayer.Content.Media
    }

    /**
     * Any reason not listed here throws IllegalStateException from inside the
     * onPlayWhenReadyChanged callback.
     */
    private fun toReason(@Player.PlayWhenReadyChangeReason value: Int): VideoPlayer.PlayWhenReadyChange.Reason {
        return when (value) {
            Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> VideoPlayer.PlayWhenReadyChange.Reason.USER_REQUEST
            Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> VideoPlayer.PlayWhenReadyChange.Reason.BECOMING_NOISY
            Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> VideoPlayer.PlayWhenReadyChange.Reason.AUDIO_FOCUS_LOSS
            Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> VideoPlayer.PlayWhenReadyChange.Reason.REMOTE
            Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> VideoPlayer.PlayWhenReadyChange.Reason.END_OF_MEDIA
            Player.PLAY_WHEN_READY_CHANGE_REASON_SUPPRESSED_TOO_LONG -> VideoPlayer.PlayWhenReadyChange.Reason.PLAYBACK_SUPPRESSED_FOR_TOO_LONG
            else -> error("Unknown play when ready change reason: $value")
        }
    }
}
