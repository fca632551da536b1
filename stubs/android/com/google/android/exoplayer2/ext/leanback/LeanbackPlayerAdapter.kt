/*
 * Stand-in for ExoPlayer's leanback extension (com.google.android.exoplayer:extension-leanback):
 * the Maven registry does not serve it. Drives a leanback PlayerAdapter from an ExoPlayer Player.
 */
package com.google.android.exoplayer2.ext.leanback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder

import androidx.leanback.media.PlaybackGlueHost
import androidx.leanback.media.PlayerAdapter
import androidx.leanback.media.SurfaceHolderGlueHost

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.video.VideoSize

/**
 * Reports the player's state, position and errors to the glue, renders into the host's surface and,
 * while progress updating is on, reports the position every updatePeriodMs.
 */
class LeanbackPlayerAdapter(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val player: Player,
    private val updatePeriodMs: Int
) : PlayerAdapter() {

    private val handler = Handler(Looper.getMainLooper())
    private var surfaceHolderGlueHost: SurfaceHolderGlueHost? = null
    private var hasSurface = false
    private var lastNotifiedPreparedState = false

    private val updateProgressRunnable = object : Runnable {
        override fun run() {
            callback.onCurrentPositionChanged(this@LeanbackPlayerAdapter)
            callback.onBufferedPositionChanged(this@LeanbackPlayerAdapter)
            handler.postDelayed(this, updatePeriodMs.toLong())
        }
    }

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            player.setVideoSurfaceHolder(holder)
            hasSurface = true
            maybeNotifyPreparedStateChanged()
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            player.clearVideoSurfaceHolder(holder)
            hasSurface = false
            maybeNotifyPreparedStateChanged()
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            notifyStateChanged()
            if (playbackState == Player.STATE_ENDED) {
                callback.onPlayCompleted(this@LeanbackPlayerAdapter)
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = notifyStateChanged()

        override fun onPlayerError(error: PlaybackException) {
            callback.onError(this@LeanbackPlayerAdapter, error.errorCode, error.message)
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            callback.onDurationChanged(this@LeanbackPlayerAdapter)
            callback.onCurrentPositionChanged(this@LeanbackPlayerAdapter)
            callback.onBufferedPositionChanged(this@LeanbackPlayerAdapter)
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            callback.onCurrentPositionChanged(this@LeanbackPlayerAdapter)
            callback.onBufferedPositionChanged(this@LeanbackPlayerAdapter)
        }

        // The raw pixel width is passed here; ExoPlayer's adapter multiplies the width by
        // pixelWidthHeightRatio first, so 1440x1080 at ratio 4/3 gives 1920 there and 1440 here.
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            callback.onVideoSizeChanged(this@LeanbackPlayerAdapter, videoSize.width, videoSize.height)
        }
    }

    override fun onAttachedToHost(host: PlaybackGlueHost) {
        if (host is SurfaceHolderGlueHost) {
            surfaceHolderGlueHost = host
            host.setSurfaceHolderCallback(surfaceCallback)
        }
        notifyStateChanged()
        player.addListener(playerListener)
    }

    /**
     * Unlike ExoPlayer's adapter, which also reports buffering as false on detach, this stub
     * leaves the glue's last buffering state in place.
     */
    override fun onDetachedFromHost() {
        player.removeListener(playerListener)
        surfaceHolderGlueHost?.setSurfaceHolderCallback(null)
        surfaceHolderGlueHost = null
        hasSurface = false
        setProgressUpdatingEnabled(false)
        callback.onPlayStateChanged(this)
        maybeNotifyPreparedStateChanged()
    }

    override fun setProgressUpdatingEnabled(enabled: Boolean) {
        handler.removeCallbacks(updateProgressRunnable)
        if (enabled) {
            handler.post(updateProgressRunnable)
        }
    }

    override fun isPlaying(): Boolean {
        val state = player.playbackState
        return state != Player.STATE_IDLE && state != Player.STATE_ENDED && player.playWhenReady
    }

    override fun getDuration(): Long = player.duration.let { if (it == C.TIME_UNSET) -1 else it }

    override fun getCurrentPosition(): Long =
        if (player.playbackState == Player.STATE_IDLE) -1 else player.currentPosition

    override fun getBufferedPosition(): Long = player.bufferedPosition

    override fun play() {
        // A player that has ended restarts at position 0 here, whereas ExoPlayer's adapter seeks
        // to the current item's default position.
        if (player.playbackState == Player.STATE_ENDED) {
            player.seekTo(0)
        }
        player.play()
        callback.onPlayStateChanged(this)
    }

    override fun pause() {
        player.pause()
        callback.onPlayStateChanged(this)
    }

    override fun seekTo(positionInMs: Long) {
        player.seekTo(positionInMs)
    }

    override fun isPrepared(): Boolean =
        player.playbackState != Player.STATE_IDLE && (surfaceHolderGlueHost == null || hasSurface)

    private fun notifyStateChanged() {
        maybeNotifyPreparedStateChanged()
        callback.onPlayStateChanged(this)
        callback.onBufferingStateChanged(this, player.playbackState == Player.STATE_BUFFERING)
        callback.onDurationChanged(this)
        callback.onCurrentPositionChanged(this)
        callback.onBufferedPositionChanged(this)
    }

    private fun maybeNotifyPreparedStateChanged() {
        val prepared = isPrepared
        if (lastNotifiedPreparedState != prepared) {
            lastNotifiedPreparedState = prepared
            callback.onPreparedStateChanged(this)
        }
    }
}
