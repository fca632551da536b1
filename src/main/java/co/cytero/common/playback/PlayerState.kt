package co.cytero.common.playback

/**
 * The player's state as ExoPlayerContainer reports it. PREPARED is the first READY after a new
 * item was prepared; later ones are READY.
 */
enum class PlayerState {
    IDLE,
    BUFFERING,
    PREPARED,
    READY,
    COMPLETED,
}
