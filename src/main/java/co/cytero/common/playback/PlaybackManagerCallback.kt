package co.cytero.common.playback

/**
 * What a playback manager asks of the screen that hosts it.
 */
interface PlaybackManagerCallback {
    /**
     * The current video has finished, with its ads; the host moves on to the next one.
     */
    fun goToNextVideo()
}
