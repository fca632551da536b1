package tv.powr.videoplayer.impl.local.service

import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import tv.powr.videoplayer.VideoPlayer

/**
 * Keeps playback going in the background: media controllers connect to the media session of the
 * player registered with [setPlayer].
 */
class PowrMediaSessionService : MediaSessionService() {

    /**
     * No session while no player is registered or the player has none yet; the controller is
     * then refused.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
        player?.let { runCatching { it.mediaSession }.getOrNull() }

    override fun onDestroy() {
        // The sessions belong to the players, which release them; only detach them here.
        sessions.forEach { removeSession(it) }
        super.onDestroy()
    }

    companion object {
        @Volatile
        private var player: VideoPlayer? = null

        /**
         * Registers the player whose session the service serves, or clears it with null.
         */
        fun setPlayer(player: VideoPlayer?) {
            this.player = player
        }
    }
}
