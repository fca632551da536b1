/*
 * Stand-in for ExoPlayer 2's leanback extension (com.google.android.exoplayer:extension-leanback,
 * LeanbackPlayerAdapter): the Maven registry does not serve it. The app only builds it and hands
 * it to its transport control glue, so this is leanback's PlayerAdapter contract over a Player:
 * transport calls go to the player, and the player's state, progress, errors and video size are
 * reported to the glue's callback; the host's surface becomes the player's video surface.
 */
package com.google.android.exoplayer2.ext.leanback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import androidx.leanback.media.PlaybackGlueHost
import androidx.leanback.media.PlayerAdapter
import androidx.leanback.media.SurfaceHolderGlueHost
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.video.VideoSize

class LeanbackPlayerAdapter(
    context: Context,
    private val player: Player,
    private val updatePeriodMs: Int,
) : PlayerAdapter(), Runnable {

    private val handler = Handler(Looper.getMainLooper())
    private val listener = Listener()
    private var surfaceHolderGlueHost: SurfaceHolderGlueHost? = null
    private var hasSurface = false
    private var lastPrepared = false

    override fun onAttachedToHost(host: PlaybackGlueHost) {
        if (host is SurfaceHolderGlueHost) {
            surfaceHolderGlueHost = host
            host.setSurfaceHolderCallback(listener)
        }
        notifyStateChanged()
        player.addListener(listener)
    }

    override fun onDetachedFromHost() {
        player.removeListener(listener)
        surfaceHolderGlueHost?.let {
            it.setSurfaceHolderCallback(null)
            setVideoSurface(null)
        }
        surfaceHolderGlueHost = null
        hasSurface = false
        callback.onBufferingStateChanged(this, false)
        callback.onPlayStateChanged(this)
        notifyPreparedIfChanged()
    }

    override fun setProgressUpdatingEnabled(enabled: Boolean) {
        handler.removeCallbacks(this)
        if (enabled) handler.post(this)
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
        if (player.playbackState == Player.STATE_ENDED) player.seekToDefaultPosition()
        player.play()
        callback.onPlayStateChanged(this)
    }

    override fun pause() {
        player.pause()
        callback.onPlayStateChanged(this)
    }

    override fun seekTo(positionInMs: Long) {
        player.seekTo(player.currentMediaItemIndex, positionInMs)
    }

    /** Prepared once the player has media and, with a surface host, once the surface exists. */
    override fun isPrepared(): Boolean =
        player.playbackState != Player.STATE_IDLE && (surfaceHolderGlueHost == null || hasSurface)

    /** Progress tick while progress updating is enabled. */
    override fun run() {
        callback.onCurrentPositionChanged(this)
        callback.onBufferedPositionChanged(this)
        handler.postDelayed(this, updatePeriodMs.toLong())
    }

    private fun setVideoSurface(surface: Surface?) {
        hasSurface = surface != null
        player.setVideoSurface(surface)
        notifyPreparedIfChanged()
    }

    private fun notifyPreparedIfChanged() {
        val prepared = isPrepared
        if (prepared != lastPrepared) {
            lastPrepared = prepared
            callback.onPreparedStateChanged(this)
        }
    }

    private fun notifyStateChanged() {
        val state = player.playbackState
        notifyPreparedIfChanged()
        callback.onPlayStateChanged(this)
        callback.onBufferingStateChanged(this, state == Player.STATE_BUFFERING)
        if (state == Player.STATE_ENDED) callback.onPlayCompleted(this)
    }

    private inner class Listener : Player.Listener, SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) = setVideoSurface(holder.surface)

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) = setVideoSurface(null)

        override fun onPlaybackStateChanged(playbackState: Int) = notifyStateChanged()

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = notifyStateChanged()

        override fun onPlayerError(error: PlaybackException) {
            callback.onError(this@LeanbackPlayerAdapter, error.errorCode, error.message ?: error.errorCodeName)
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            callback.onDurationChanged(this@LeanbackPlayerAdapter)
            callback.onCurrentPositionChanged(this@LeanbackPlayerAdapter)
            callback.onBufferedPositionChanged(this@LeanbackPlayerAdapter)
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int,
        ) {
            callback.onCurrentPositionChanged(this@LeanbackPlayerAdapter)
            callback.onBufferedPositionChanged(this@LeanbackPlayerAdapter)
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // Leanback scales by width and height only, so the pixel aspect ratio goes into the width.
            val width = (videoSize.width * videoSize.pixelWidthHeightRatio).toInt()
            callback.onVideoSizeChanged(this@LeanbackPlayerAdapter, width, videoSize.height)
        }
    }
}
