package tv.powr.videoplayer

import androidx.media3.common.Player
import androidx.media3.session.MediaSession

/**
 * Builds the [MediaSession] that exposes a player to the system and to media controllers.
 */
fun interface MediaSessionFactory {
    fun create(player: Player): MediaSession
}
