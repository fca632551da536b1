/*
 * Wraps a player so a media session connector drives it through this wrapper, which can hold back
 * play, pause, seek and stop requests. Construction registers the wrapper with the connector and
 * sets which actions it advertises. The setters change that gating at any later time.
 */
package co.cytero.common.playback.tv

import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

/**
 * Forwards playback commands to the wrapped player only while they are enabled.
 */
class VoicePlaybackController(player: Player, isLiveEvent: Boolean, connector: MediaSessionConnector) : ForwardingPlayer(player) {
    private companion object {
        // Media session playback action flags
        private const val VIDEO_ACTIONS = 847L
        private const val LIVE_EVENT_ACTIONS = 1L
    }

    private var onStop: (() -> Unit)? = null
    private var areCommandsEnabled: Boolean = true
    private var isStopEnabled: Boolean = true

    init {
        connector.setPlayer(this)
        // Live events advertise a different action flag set than on-demand video.
        connector.setEnabledPlaybackActions(if (isLiveEvent) LIVE_EVENT_ACTIONS else VIDEO_ACTIONS)
    }

    fun setOnStop(action: (() -> Unit)?) {
        onStop = action
    }

    fun setCommandsEnabled(areEnabled: Boolean) {
        areCommandsEnabled = areEnabled
    }

    fun setStopEnabled(isEnabled: Boolean) {
        isStopEnabled = isEnabled
    }

    /**
     * Maps true to play() and false to pause(). While commands are disabled, either request is
     * dropped and playback stays as it is.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) {
            if (areCommandsEnabled) {
                play()
            }
        } else {
            if (areCommandsEnabled) {
                pause()
            }
        }
    }

    override fun seekTo(windowIndex: Int, positionMs: Long) {
        if (areCommandsEnabled) {
            // The window index is ignored, so the seek goes to positionMs within the current item.
            seekTo(positionMs)
        }
    }

    /**
     * This never stops the wrapped player. While stop is enabled it only runs the onStop callback,
     * if one is set; otherwise the request is ignored.
     */
    override fun stop() {
        if (isStopEnabled) {
            onStop?.invoke()
        }
    }
}
