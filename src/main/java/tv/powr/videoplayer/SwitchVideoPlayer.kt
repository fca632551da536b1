package tv.powr.videoplayer

import io.reactivex.Observable
import tv.powr.koptional.Optional

/**
 * A [VideoPlayer] that moves playback between the local player and a cast device, and that knows
 * whether its screen is in the foreground.
 */
interface SwitchVideoPlayer : VideoPlayer {
    /**
     * Which player currently plays: the local one or a cast device.
     */
    val playerType: Observable<PlayerType>

    /**
     * The screen showing the player became visible again.
     */
    fun moveFromBackground()

    /**
     * The screen showing the player went to the background.
     */
    fun moveToBackground()

    sealed class PlayerType {
        object Local : PlayerType()

        /**
         * Casting to a device; [deviceName] emits its friendly name, None while unknown.
         */
        class Cast(val deviceName: Observable<Optional<String>>) : PlayerType()
    }
}
